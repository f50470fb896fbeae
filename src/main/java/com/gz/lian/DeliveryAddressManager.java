package com.gz.lian;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Province / city / county tree for delivery addresses, read once from assets/regions.json.
 * Regions are identified by their administrative code, which is what an Address stores.
 */
public class DeliveryAddressManager {

    private static DeliveryAddressManager sInstance;

    private List<Region> mProvinces = new ArrayList<>();
    private Map<String, Region> mRegions = new HashMap<>();

    public static synchronized DeliveryAddressManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeliveryAddressManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        try {
            Reader reader = new InputStreamReader(context.getAssets().open("regions.json"), "UTF-8");
            mProvinces = new Gson().fromJson(reader, new TypeToken<List<Region>>() {
            }.getType());
            reader.close();
        } catch (Exception e) {
            // Without the file the address picker has nothing to offer; the rest of the app runs.
            Log.e("DeliveryAddressManager", "cannot read regions.json", e);
            return;
        }
        mRegions.clear();
        index(mProvinces);
    }

    private void index(List<Region> regions) {
        if (regions == null)
            return;
        for (Region region : regions) {
            mRegions.put(region.id, region);
            index(region.children);
        }
    }

    /**
     * Region of any level with that code, or null when unknown.
     */
    public Region getRegionByCode(String code) {
        return code == null ? null : mRegions.get(code);
    }

    public List<Region> listProvince() {
        return mProvinces;
    }

    public List<Region> listCity(String provinceId) {
        return listChildren(provinceId);
    }

    public List<Region> listCounty(String cityId) {
        return listChildren(cityId);
    }

    private List<Region> listChildren(String id) {
        Region region = getRegionByCode(id);
        if (region == null || region.children == null) {
            return new ArrayList<>();
        }
        return region.children;
    }

    public static class Region {
        private String id;
        private String name;
        private List<Region> children;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
