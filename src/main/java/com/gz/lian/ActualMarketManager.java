/*
 * Singleton holding the current list of market items and finding one by its type field.
 */
package com.gz.lian;

import com.gz.lian.mode.MarketItem;

import java.util.ArrayList;
import java.util.List;

public class ActualMarketManager {

    private static ActualMarketManager instance = new ActualMarketManager();

    private List<MarketItem> mList = new ArrayList<>();


    private ActualMarketManager() {

    }

    public synchronized static ActualMarketManager getInstance() {

        return instance;
    }

    public void setList(List<MarketItem> list) {
        // Stores the caller's list itself, so later changes the caller makes to it are seen here.
        mList = list;

    }

    public List<MarketItem> getList() {
        return mList;

    }


    /**
     * Linear scan that returns the first item whose type matches; it returns null for a null or
     * empty list, or when nothing matches.
     */
    public MarketItem getActualByType(int type) {

        if (mList == null || mList.size() == 0) {

            return null;
        } else {

            for (MarketItem item : mList) {

                if (item.type == type) {

                    return item;
                }


            }


            return null;
        }


    }
}
