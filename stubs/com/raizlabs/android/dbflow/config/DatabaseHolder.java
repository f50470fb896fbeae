// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.config.DatabaseHolder: maps each model class to its adapter.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {
    final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();
}
