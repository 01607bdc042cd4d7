/*
 * Base adapter for place lists that supplies SectionIndexer data for a lettered index.
 * buildSections walks the items once and records, for each first letter not yet seen, the position
 * where that letter first appears. getSectionForPosition picks the nearest section start at or
 * after the given position and returns that letter's index in the section list. Sections exist
 * only after buildSections runs. Before that, getSections is empty and getSectionForPosition
 * returns 0.
 */
package com.cyritro.meetingplanner.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.SectionIndexer;

import com.cyritro.places.search.match.PlaceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abstract class to be inherited by other adapters and gives the capability
 * to transform the adapter into a lettered list.
 */

public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SectionIndexer {

    private final Context context;
    /**
     * Maps a list position to the letter that starts there. As a HashMap, its values iterate in
     * hash order, not insertion order.
     */
    private final Map<Integer, String> sectionMap;
    private List<PlaceItem> items;

    public SectionedAdapter(Context context, List<PlaceItem> items) {
        this.context = context;
        this.sectionMap = new HashMap<>();
        this.items = items;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Provides the logic for the setting of letters at the known indexes.
     */
    public void buildSections() {

        // An empty list leaves the map empty.
        if (items.size() > 0) {

            int count = 0;

            for (PlaceItem item : items) {

                final String section = String.valueOf(item.getName().charAt(0));
                // Names starting with the left curly quote are grouped under MIL instead of the
                // quote character.
                final String letter = section.startsWith(String.valueOf('“')) ? "MIL" : section;

                // containsValue scans every value, so each letter keeps only the position of its
                // first item. For example, Aachen, Berlin, Bonn gives 0:A and 1:B.
                if (!sectionMap.containsValue(letter)) {
                    sectionMap.put(count, letter);
                }
                count++;
            }
        }
    }

    @Override
    public Object[] getSections() {
        return sectionMap.values().toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        // Returns 0 for every section.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Subtracting one lets the test skip < i accept a section that starts exactly at position.
        int skip = position -1;

        if (!sectionMap.isEmpty()) {

            /* We calculate how much we need to move to the section */
            int currentBestDistance = sectionMap.size();
            String currentBestLetter = "";

            for (int i : sectionMap.keySet()) {

                if (skip < i) {

                    if ((i - skip) < currentBestDistance) {

                        currentBestDistance = i - skip;
                        currentBestLetter = sectionMap.get(i);
                    }
                }
            }

            /* Get all sections */
            List<String> list = new ArrayList<>();
            list.addAll(sectionMap.values());

            // An empty best letter is never a value, so indexOf gives -1 and the method returns 0.
            if (list.indexOf(currentBestLetter) < 0) {
                return 0;
            } else {
                // The index follows values() order, which is the same order getSections returns.
                return list.indexOf(currentBestLetter);
            }

        }

        return 0;
    }

}
