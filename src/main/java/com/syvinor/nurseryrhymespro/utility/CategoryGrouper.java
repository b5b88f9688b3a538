/*
 * Builds category-to-video maps for a content type. It skips the Search, Popular and Recent
 * entries, removes locked videos with LockedVideoFilter, sorts each category's videos
 * alphabetically and orders categories by video count, largest first. getData returns the
 * not-downloaded map and, as it goes, rebuilds the static downloaded-video map. getDownloadList
 * returns that stored map whenever it is non-empty and builds it itself only when it is null or
 * empty, so calling getData first refreshes what getDownloadList hands back.
 */
package com.syvinor.nurseryrhymespro.utility;

import com.syvinor.nurseryrhymespro.model.AppDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CategoryGrouper {

    /**
     * Downloaded-video map shared by both methods; getData always replaces it, getDownloadList
     * only fills it when null or empty.
     */
    private static LinkedHashMap<String, List<String>> expandableListDownload;

    /**
     * If any video of this type is downloaded, each category's videos are split: downloaded ones
     * go to the stored download map, the rest to the returned map. With no downloads, every
     * unlocked video goes to the returned map. A category left with no videos after filtering is
     * omitted from both maps.
     */
    public static LinkedHashMap<String, List<String>> getData(final String type) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<String, List<String>>();
        // The Tmp maps record each category's video count and are used only to order the final
        // keys.
        LinkedHashMap<String, Integer> expandableListDetailTmp = new LinkedHashMap<String, Integer>();

        LinkedHashMap<String, List<String>> expandableDownloadListDetail = new LinkedHashMap<String, List<String>>();
        LinkedHashMap<String, Integer> expandableDownloadListDetailTmp = new LinkedHashMap<String, Integer>();

        // Reset before any work, so a call made after all downloads are gone leaves the stored
        // download map empty.
        expandableListDownload = new LinkedHashMap<String, List<String>>();

        ArrayList<String> videoFileList = new ArrayList<String>();
        ArrayList<String> videoCateList;

        videoFileList.addAll(CategoryRepository.INSTANCE
                .getFilterDownload(type));

        boolean isDownload = false;
        if (videoFileList.size() > 0)
            isDownload = true;

        videoCateList = CategoryRepository.INSTANCE.getCategoryNameList(type);
        for (int i = 0; i < videoCateList.size(); i++) {
            String category = videoCateList.get(i);

            // The comparison is exact and case-sensitive; only these three names are skipped.
            if (!category.equals("Search") && !category.equals("Popular")
                    && !category.equals("Recent")) {
                List<String> videoList = CategoryRepository.INSTANCE
                        .getVideoWithCategory(type, category);

                ArrayList<String> downloadList = new ArrayList<String>();
                ArrayList<String> catList = new ArrayList<String>();

                if (isDownload) {
                    for (String item : videoList) {
                        if (videoFileList.contains(item)) {
                            downloadList.add(item);
                        } else {
                            catList.add(item);
                        }
                    }

                    if (downloadList.size() > 0) {

                        // Locking is applied after the split, so a locked video is dropped whether
                        // or not it is downloaded.
                        ArrayList<String> mInAppList = LockedVideoFilter.INSTANCE
                                .removeLockedVideos(downloadList);

                        if (mInAppList.size() > 0) {
                            mInAppList = CategoryRepository.INSTANCE
                                    .getAlphabetOrder(mInAppList);

                            expandableDownloadListDetail.put(category,
                                    mInAppList);
                            expandableDownloadListDetailTmp.put(category,
                                    mInAppList.size());

                        }

                    }

                    if (catList.size() > 0) {
                        ArrayList<String> mCatList = LockedVideoFilter.INSTANCE
                                .removeLockedVideos(catList);
                        if (mCatList.size() > 0) {
                            mCatList = CategoryRepository.INSTANCE
                                    .getAlphabetOrder(mCatList);
                            expandableListDetail.put(category, mCatList);
                            expandableListDetailTmp.put(category,
                                    mCatList.size());
                        }
                    }

                } else {

                    ArrayList<String> tempList = new ArrayList<String>(
                            videoList);
                    // Remove IN APP CONTENT

                    ArrayList<String> mInAppList = LockedVideoFilter.INSTANCE
                            .removeLockedVideos(tempList);

                    if (mInAppList.size() > 0) {
                        mInAppList = CategoryRepository.INSTANCE
                                .getAlphabetOrder(mInAppList);
                        expandableListDetail.put(category, mInAppList);
                        expandableListDetailTmp.put(category, mInAppList.size());
                    }
                }

            }

        }

        // Keys are copied in descending count order; for example, counts {A:3, B:5, C:3} give B,
        // A, C, because ties keep their original order.
        LinkedHashMap<String, List<String>> sortedExpandableListDetail = new LinkedHashMap<>();
        Map<String, Integer> sortMap = sortByValue(expandableListDetailTmp);
        List<String> listOfKeys = new ArrayList<String>(sortMap.keySet());
        for (int i = 0; i < listOfKeys.size(); i++) {
            String key = listOfKeys.get(i);

            sortedExpandableListDetail.put(key,
                    expandableListDetail.get(key));
        }
        expandableListDetail.clear();

        expandableListDetailTmp.clear();

        Map<String, Integer> sortedDownloadMap = sortByValue(expandableDownloadListDetailTmp);
        List<String> listOfDownloadKeys = new ArrayList<String>(sortedDownloadMap.keySet());
        for (int i = 0; i < listOfDownloadKeys.size(); i++) {
            String eachkey = listOfDownloadKeys.get(i);
            expandableListDownload.put(eachkey,
                    expandableDownloadListDetail.get(eachkey));
        }
        expandableDownloadListDetail.clear();

        expandableDownloadListDetailTmp.clear();

        listOfDownloadKeys.clear();

        return sortedExpandableListDetail;

    }

    /**
     * A non-empty stored map is returned as is, even if downloads have changed since it was built.
     */
    public static LinkedHashMap<String, List<String>> getDownloadList(String type) {
        if (expandableListDownload != null && expandableListDownload.size() > 0) {
            return expandableListDownload;
        } else {
            expandableListDownload = new LinkedHashMap<String, List<String>>();
            LinkedHashMap<String, List<String>> expandableDownloadListDetail = new LinkedHashMap<String, List<String>>();
            LinkedHashMap<String, Integer> expandableDownloadListDetailTmp = new LinkedHashMap<String, Integer>();
            ArrayList<String> videoFileList = new ArrayList<String>();
            videoFileList.addAll(CategoryRepository.INSTANCE
                    .getFilterDownload(type));
            // With no downloads, the fresh empty map is returned and stored, so the next call
            // builds it again.
            if (videoFileList.size() == 0) {
                return expandableListDownload;
            }
            ArrayList<String> videoCateList = CategoryRepository.INSTANCE
                    .getCategoryNameList(type);
            for (int i = 0; i < videoCateList.size(); i++) {
                String category = videoCateList.get(i);
                if (!category.equals("Search")
                        && !category.equals("Popular")
                        && !category.equals("Recent")) {
                    ArrayList<String> videoList = new ArrayList<String>();
                    // Downloaded videos are grouped by the category name AppDataStore gives for
                    // each one. A video whose category is skipped or missing from the category
                    // list appears nowhere.
                    for (String item : videoFileList) {
                        String video_type = AppDataStore
                                .getInstance()
                                .getVideoPropertyList(item)
                                .getVideoCategoryName();

                        if (video_type.equals(category)) {
                            videoList.add(item);
                        }
                    }

                    if (videoList.size() > 0) {
                        ArrayList<String> tempList = new ArrayList<String>(
                                videoList);
                        // Remove IN APP CONTENT

                        ArrayList<String> mInAppList = LockedVideoFilter.INSTANCE
                                .removeLockedVideos(tempList);
                        if (mInAppList.size() > 0) {
                            mInAppList = CategoryRepository.INSTANCE
                                    .getAlphabetOrder(mInAppList);
                            expandableDownloadListDetail.put(category,
                                    mInAppList);
                            expandableDownloadListDetailTmp.put(category,
                                    mInAppList.size());
                        }

                    }

                }
            }
            Map<String, Integer> sortedDownloadMap = sortByValue(expandableDownloadListDetailTmp);
            List<String> listOfDownloadKeys = new ArrayList<String>(sortedDownloadMap.keySet());
            for (int i = 0; i < listOfDownloadKeys.size(); i++) {
                String eachkey = listOfDownloadKeys.get(i);

                expandableListDownload.put(eachkey, expandableDownloadListDetail.get(eachkey));
            }
            expandableDownloadListDetail.clear();
            expandableDownloadListDetailTmp.clear();
            listOfDownloadKeys.clear();

            return expandableListDownload;

        }

    }

    /**
     * Returns a new LinkedHashMap ordered by value, highest first. Collections.sort is stable, so
     * equal values keep the input map's iteration order. A null value would make compareTo throw.
     */
    public static Map<String, Integer> sortByValue(Map<String, Integer> unsortMap) {
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

}
