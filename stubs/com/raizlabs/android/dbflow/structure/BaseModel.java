// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.structure.BaseModel. It has no instance fields, because the
// models are also parsed by Gson.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BaseModel {

    private ModelAdapter adapter() {
        return FlowManager.getModelAdapter(getClass());
    }

    public boolean save() {
        return adapter().save(this);
    }

    // Returns true when the row id is above -1, but DBFlow 4.x's BaseModel.insert returns that id
    // as a long.
    public boolean insert() {
        ModelAdapter adapter = adapter();
        return adapter.insert(this, adapter.getDatabaseDefinition().getWritableDatabase()) > -1;
    }

    public boolean update() {
        ModelAdapter adapter = adapter();
        return adapter.update(this, adapter.getDatabaseDefinition().getWritableDatabase());
    }

    public boolean delete() {
        ModelAdapter adapter = adapter();
        return adapter.delete(this, adapter.getDatabaseDefinition().getWritableDatabase());
    }

    public boolean exists() {
        ModelAdapter adapter = adapter();
        return adapter.exists(this, adapter.getDatabaseDefinition().getWritableDatabase());
    }
}
