/*
 * Tests CategoryRepository's queries on a catalogue built in memory under one language key.
 * smallCatalogue calls clearValues and empties three cached lists, then puts three categories into
 * getLanguagePlistData. It uses a LinkedHashMap, so insertion order is the catalogue order the
 * queries must follow. Videos are maps made by the videos helper, and v2 sits in two categories.
 */
package com.syvinor.nurseryrhymespro.utility;

import static org.junit.Assert.assertEquals;

import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The catalogue queries (called VideoCatalog by most callers) on a small catalogue: one
 * placeholder category and two categories that share a video.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryRepositoryTest {
    private static final String LANG = "english-us";
    private final CategoryRepository catalog = CategoryRepository.INSTANCE;

    @Before
    public void smallCatalogue() {
        catalog.clearValues();
        catalog.getMSelectedLanguageVideoId().clear();
        catalog.getMSelectedLanguageNameList().clear();
        catalog.getMLanguageWithCategoryList().clear();
        LinkedHashMap<String, Category> categories = new LinkedHashMap<>();
        // Popular has a null image and a null video list, so every query must cope with a category
        // that has no videos.
        categories.put("Popular", new Category("Popular", "Popular", null, null));
        categories.put("Rhymes", new Category("Rhymes", "Rhymes", "r.png", videos("v1", "v2")));
        categories.put("Animals", new Category("Animals", "Animals", "a.png", videos("v2", "v3")));
        catalog.getLanguagePlistData().put(LANG, categories);
    }

    @Test
    public void languageAndCategoryQueriesFollowCatalogueOrder() {
        assertEquals(Arrays.asList("Popular", "Rhymes", "Animals"), catalog.getCategoryNameList(LANG));
        // v2 belongs to two categories but appears once in the result. Ids are gathered in
        // category order without repeats: v1 and v2 from Rhymes, then v3 from Animals.
        assertEquals(Arrays.asList("v1", "v2", "v3"), catalog.getVideosId(LANG));
        assertEquals(Arrays.asList("v2", "v3"), catalog.getVideoWithCategory(LANG, "Animals"));
    }

    @Test
    public void downloadsAreFilteredToTheLanguage() {
        AppDataStore.getInstance().getDownloadedVideoList().clear();
        AppDataStore.getInstance().addDownloadedVideo("v3");
        AppDataStore.getInstance().addDownloadedVideo("other_ES_1");
        // Only v3 comes back, because other_ES_1 is not among this language's videos even though
        // it is downloaded.
        assertEquals(Arrays.asList("v3"), catalog.getFilterDownload(LANG));
    }

    /**
     * Each video is a map with only a "VideoId" entry, which is where the queries read the ids
     * from.
     */
    private static ArrayList<LinkedHashMap> videos(String... ids) {
        ArrayList<LinkedHashMap> list = new ArrayList<>();
        for (String id : ids) {
            LinkedHashMap<String, String> video = new LinkedHashMap<>();
            video.put("VideoId", id);
            list.add(video);
        }
        return list;
    }
}
