package migration;

import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import logging.Logger;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.layout.PlistManager;

import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBPack;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBReference;
import com.syvinor.nurseryrhymespro.learning.model.GamePack;
import com.syvinor.nurseryrhymespro.learning.model.GamePackRef;
import com.syvinor.nurseryrhymespro.learning.model.LearningMigration;
import com.syvinor.nurseryrhymespro.learning.model.LearningMigration.MigrationItem;
import com.syvinor.nurseryrhymespro.learning.model.LearningMigration.MigrationItem.Pack;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

import kotlin.text.StringsKt;

/**
 * Background loader that moves packs and saved work from the old directory layout into the
 * learning directory and records the moved reference ids. Its result is always an empty string, so
 * callers can learn only that it finished.
 */
public final class PackMigrationLoader extends AsyncTaskLoader<Object> {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final int ID = 200;
    public static final String TAG = "PackMigrationLoader";

    public PackMigrationLoader(Context context) {
        super(context);
    }

    /**
     * The plist text in str is parsed as JSON into CBReference. Saved colorings are handled first,
     * then downloaded color packs, which may be folders or zips.
     */
    private final void migrateCBPack(String str, LearningMigration learningMigration) throws IOException {
        LearningMigration learningMigration2 = learningMigration;
        CBReference cBPackRef = (CBReference) new Gson().fromJson(str, CBReference.class);
        File savedColoringRootDirectory = PlistManager.getInstance().getSavedColoringRootDirectory(getContext());
        if (savedColoringRootDirectory.toString().length() > 0 && savedColoringRootDirectory.isDirectory()) {
            String[] list = savedColoringRootDirectory.list();
            Iterable<CBPack> cBPacks = cBPackRef.getColoringBook().getCBPacks();
            Collection arrayList = new ArrayList();
            int i11 = 0;
            for (CBPack cBPack : cBPacks) {
                int i12 = i11 + 1;
                // The index would go negative only after int overflow, which is reported instead
                // of continuing with a wrapped index.
                if (i11 < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                CBPack singleObj = cBPack;
                // A pack is kept only when an entry named exactly its pack URL exists in the saved
                // coloring root.
                if (ArraysKt.contains(list, singleObj.getPackUrl())) {
                    arrayList.add(cBPack);
                }
                i11 = i12;

            }
            List list2 = (List) arrayList;
            Logger.info("mFilterOldList ", " mFilterOldList  " + list2.size() + " " + list2 + " ");
            arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
            int i13 = 0;
            for (Object next : list2) {
                int i14 = i13 + 1;
                if (i13 < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                CBPack cBPack2 = (CBPack) next;
                // Coloring entries come from the first MigrationItem. Game entries come from the
                // last item and free drawing from index 1, so the order of items in the migration
                // data matters.
                Iterable<Pack> packs = ((MigrationItem) CollectionsKt.first(learningMigration2.getLearningMigration())).getPacks();
                Collection arrayList2 = new ArrayList();
                for (Object next2 : packs) {
                    if (Intrinsics.areEqual((String) ((Pack) next2).getPackId(), (String) cBPack2.getPackUrl())) {
                        arrayList2.add(next2);
                    }
                }
                List list3 = (List) arrayList2;
                // Expects at least one migration Pack whose packId equals this pack URL. Only the
                // first match supplies packId and referenceId.
                String packId = ((Pack) CollectionsKt.first(list3)).getPackId();
                String referenceId = ((Pack) CollectionsKt.first(list3)).getReferenceId();
                Logger.debug("mFilterOldList olddat  ", "->" + list3 + ",  " + ((Pack) CollectionsKt.first(list3)).getReferenceId() + ", " + ((Pack) CollectionsKt.first(list3)).getReferenceId() + ",  " + cBPack2.getPackUrl() + " ");
                StringBuilder sb2 = new StringBuilder();
                sb2.append(PlistManager.getInstance().getSavedColoringRootDirectory(getContext()).toString());
                String str2 = File.separator;
                File file = new File(sb2 + str2 + packId);
                Logger.debug("mFilterOldList old ", "->" + PlistManager.getInstance().getSavedColoringRootDirectory(getContext()) + str2 + packId + " , rename to ->" + PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), referenceId));
                String valueOf = String.valueOf(PlistManager.getInstance().getSavedColoringRootDirectory(getContext()));
                StringBuilder sb4 = new StringBuilder();
                sb4.append("->");
                sb4.append(valueOf);
                sb4.append(str2);
                sb4.append(packId);
                sb4.append(" , rename to ->");
                LearnActivityConfig.LActivityConfigCompanion companion = LearnActivityConfig.Companion;
                Context context = getContext();
                sb4.append((Object) companion.getLearningDir(context));
                sb4.append(str2);
                sb4.append(referenceId);
                sb4.append(str2);
                sb4.append("saved");
                Logger.debug("mFilterOldList old ", sb4.toString());
                // renameTo reports failure by returning false rather than throwing. In that case
                // the old folder stays where it is and nothing is copied.
                if (file.isDirectory() && file.renameTo(PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), str2 + referenceId))) {
                    PlistManager instance2 = PlistManager.getInstance();
                    File currentColoringRootDirectory2 = PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), str2 + referenceId);
                    StringBuilder sb5 = new StringBuilder();
                    Context context2 = getContext();
                    sb5.append((Object) companion.getLearningDir(context2));
                    sb5.append((Object) str2);
                    sb5.append((Object) referenceId);
                    sb5.append((Object) str2);
                    sb5.append("saved");
                    instance2.copyDirectory(currentColoringRootDirectory2, new File(sb5.toString()));
                    // After the copy, the renamed folder is deleted, so on success the saved work
                    // exists only under the learning directory.
                    PlistManager.removeDirectory(PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), str2 + referenceId));
                }
                arrayList.add(Unit.INSTANCE);
                i13 = i14;

            }
        }
        File colorPackDir = PlistManager.getInstance().getColorPackDir(getContext());
        if (colorPackDir.isDirectory()) {
            String[] list4 = colorPackDir.list();
            // An empty pack directory ends the color pack phase without calling
            // migrationCommonFun, so the old directory is kept.
            if (list4.length != 0) {
                Logger.debug("ClrpackDir", "oldUserClrPackDirList ->" + ArraysKt.toList(list4));
                Iterable<CBPack> cBPacks2 = cBPackRef.getColoringBook().getCBPacks();
                Collection arrayList3 = new ArrayList();
                for (Object next3 : cBPacks2) {
                    String packUrl = ((CBPack) next3).getPackUrl();
                    Collection arrayList4 = new ArrayList();
                    for (String str3 : list4) {
                        if (str3.toString().length() > 0) {
                            // Prefix match: for pack URL "abc", both the folder "abc" and the file
                            // "abc.zip" select the pack, and so would any other entry starting
                            // with "abc".
                            if (StringsKt.startsWith(str3, packUrl, false)) {
                                arrayList4.add(str3);
                            }
                        }
                    }
                    if (!arrayList4.isEmpty()) {
                        arrayList3.add(next3);
                    }
                }
                Collection collection = (List) arrayList3;
                Logger.debug("ClrpackDir", "mOldUserDownloadClrPackFilterList ->" + collection);
                if (!collection.isEmpty()) {
                    ArrayList<String> arrayList5 = new ArrayList<>();
                    // The type from the first migration item appears only in the logged target
                    // path.
                    String type = ((MigrationItem) CollectionsKt.first(learningMigration2.getLearningMigration())).getType();
                    Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection, 10));
                    int i16 = 0;
                    for (Object next4 : collection) {
                        int i17 = i16 + 1;
                        if (i16 < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        CBPack cBPack3 = (CBPack) next4;
                        Iterable<Pack> packs2 = ((MigrationItem) CollectionsKt.first(learningMigration2.getLearningMigration())).getPacks();
                        Collection arrayList6 = new ArrayList();
                        for (Object next5 : packs2) {
                            if (Intrinsics.areEqual((String) ((Pack) next5).getPackId(), (String) cBPack3.getPackUrl())) {
                                arrayList6.add(next5);
                            }
                        }
                        List list5 = (List) arrayList6;
                        String packId2 = ((Pack) CollectionsKt.first(list5)).getPackId();
                        String referenceId2 = ((Pack) CollectionsKt.first(list5)).getReferenceId();
                        Logger.debug("ClrpackDir gameRefData  ", "->" + list5 + ",  " + ((Pack) CollectionsKt.first(list5)).getReferenceId() + ", " + ((Pack) CollectionsKt.first(list5)).getPackId() + ",  " + cBPack3.getPackUrl() + " ");
                        StringBuilder sb6 = new StringBuilder();
                        sb6.append(PlistManager.getInstance().getColorPackDir(getContext()).toString());
                        String str4 = File.separator;
                        sb6.append(str4);
                        sb6.append(packId2);
                        File file2 = new File(sb6.toString());
                        File file3 = new File((((Object) PlistManager.getInstance().getColorPackDir(getContext()).toString()) + str4 + packId2) + ".zip");
                        String valueOf2 = String.valueOf(PlistManager.getInstance().getColorPackDir(getContext()));
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append("->");
                        sb7.append(valueOf2);
                        sb7.append(str4);
                        sb7.append(packId2);
                        sb7.append(" , rename to ->");
                        LearnActivityConfig.LActivityConfigCompanion companion2 = LearnActivityConfig.Companion;
                        sb7.append((Object) companion2.getLearningDir(getContext()));
                        sb7.append(str4);
                        sb7.append(type);
                        sb7.append(str4);
                        sb7.append(referenceId2);
                        Logger.debug("ClrpackDir Folder ", sb7.toString());
                        // The unzipped folder takes precedence. The ".zip" file is considered only
                        // when no folder named after packId exists.
                        if (file2.isDirectory()) {
                            // The folder is first renamed to referenceId inside the same parent
                            // and then copied to the learning directory under that id.
                            if (file2.renameTo(new File(PlistManager.getInstance().getColorPackDir(getContext()).toString() + str4 + referenceId2))) {
                                PlistManager instance3 = PlistManager.getInstance();
                                File file4 = new File(PlistManager.getInstance().getColorPackDir(getContext()).toString() + str4 + referenceId2);
                                StringBuilder sb8 = new StringBuilder();
                                Context context3 = getContext();
                                sb8.append((Object) companion2.getLearningDir(context3));
                                sb8.append(str4);
                                sb8.append(referenceId2);
                                instance3.copyDirectory(file4, new File(sb8.toString()));
                                // The old "-%-pack_key" download percentage is not carried over: under the activity id the
                                // learning code keeps the activity's download record as JSON (DownloadObj).
                                // Only ids whose rename succeeded are recorded, so a failed pack
                                // is left out of the activity item set.
                                arrayList5.add(referenceId2);
                            }
                        } else if (file3.isFile()) {
                            StringBuilder sb10 = new StringBuilder();
                            Context context4 = getContext();
                            sb10.append((Object) companion2.getLearningDir(context4));
                            sb10.append(str4);
                            sb10.append(referenceId2);
                            sb10.append(".zip");
                            // The zip is moved, not copied, straight into the learning directory
                            // as "<referenceId>.zip".
                            if (file3.renameTo(new File(sb10.toString()))) {
                                arrayList5.add(referenceId2);
                            }
                        }
                        arrayList.add(Unit.INSTANCE);

                        i16 = i17;
                    }
                    File file5 = colorPackDir;
                    // Runs even when no pack moved; the old color pack root is deleted whenever
                    // the learning directory exists.
                    migrationCommonFun(file5, arrayList5);
                }
            }
        }
    }

    private final void migrateFreeDraw(LearningMigration learningMigration) throws IOException {
        // Needs at least two migration items; the id of the second one names the target folder for
        // saved drawings.
        MigrationItem migrationItem = (MigrationItem) learningMigration.getLearningMigration().get(1);
        String id = migrationItem.getId();
        File file = new File(PlistManager.getInstance().getSavedDrawingDir(getContext()).toString());
        if (file.isDirectory()) {
            PlistManager instance = PlistManager.getInstance();
            StringBuilder sb2 = new StringBuilder();
            LearnActivityConfig.LActivityConfigCompanion companion = LearnActivityConfig.Companion;
            Context context = getContext();
            sb2.append((Object) companion.getLearningDir(context));
            sb2.append((Object) File.separator);
            sb2.append(id);
            // Copy before delete: the old drawings directory is removed only after copyDirectory
            // returns without throwing.
            instance.copyDirectory(file, new File(sb2.toString()));
            PlistManager.removeDirectory(file);
        }
    }

    /**
     * Game pack counterpart of the color pack phase: the same prefix match, folder-before-zip
     * order and key carry-over, but driven by the last MigrationItem.
     */
    private final void migrateGamePack(String str, LearningMigration learningMigration) throws IOException {
        LearningMigration learningMigration2 = learningMigration;
        GamePackRef gameRef = (GamePackRef) new Gson().fromJson(str, GamePackRef.class);
        File oldUserGameDir = PlistManager.getInstance().getGameDir(getContext());
        if (oldUserGameDir.isDirectory()) {
            String[] list = oldUserGameDir.list();
            // An empty game directory skips migration entirely, including the cleanup in
            // migrationCommonFun.
            if (list.length != 0) {
                Logger.debug("GamePackDir", "oldUserClrPackDirList ->" + ArraysKt.toList(list));
                Iterable<GamePack> gamePacks = gameRef.getGame().getGamePacks();
                Collection arrayList = new ArrayList();
                for (Object next : gamePacks) {
                    String packUrl = ((GamePack) next).getPackUrl();
                    Collection arrayList2 = new ArrayList();
                    for (String str2 : list) {
                        if (str2.toString().length() > 0) {
                            if (StringsKt.startsWith(str2, packUrl, false)) {
                                arrayList2.add(str2);
                            }
                        }
                    }
                    if (!arrayList2.isEmpty()) {
                        arrayList.add(next);
                    }
                }
                List list2 = (List) arrayList;
                Logger.debug("GamePackDir", "mOldUserDownloadClrPackFilterList ->" + list2);
                if (!list2.isEmpty()) {
                    ArrayList<String> arrayList3 = new ArrayList<>();
                    arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
                    int i11 = 0;
                    for (Object next2 : list2) {
                        int i12 = i11 + 1;
                        if (i11 < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        GamePack gamePack = (GamePack) next2;
                        // Game entries are looked up in the last MigrationItem, unlike coloring
                        // entries, which use the first.
                        Iterable<Pack> packs = ((MigrationItem) CollectionsKt.last(learningMigration2.getLearningMigration())).getPacks();
                        Collection arrayList4 = new ArrayList();
                        for (Object next3 : packs) {
                            if (Intrinsics.areEqual((String) ((Pack) next3).getPackId(), (String) gamePack.getPackUrl())) {
                                arrayList4.add(next3);
                            }
                        }
                        List list3 = (List) arrayList4;
                        // Expects at least one migration Pack whose packId equals the game pack
                        // URL; only the first match is used.
                        String packId = ((Pack) CollectionsKt.first(list3)).getPackId();
                        String referenceId = ((Pack) CollectionsKt.first(list3)).getReferenceId();
                        Logger.debug("GamePackDir gameRefData  ", "->" + list3 + ",  " + ((Pack) CollectionsKt.first(list3)).getReferenceId() + ", " + ((Pack) CollectionsKt.first(list3)).getPackId() + ",  " + gamePack.getPackUrl() + " ");
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(PlistManager.getInstance().getGameDir(getContext()).toString());
                        String str3 = File.separator;
                        sb2.append(str3);
                        sb2.append(packId);
                        File file = new File(sb2.toString());
                        File file2 = new File((((Object) PlistManager.getInstance().getGameDir(getContext()).toString()) + str3 + packId) + ".zip");
                        String valueOf = String.valueOf(PlistManager.getInstance().getGameDir(getContext()));
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("->");
                        sb3.append(valueOf);
                        sb3.append(str3);
                        sb3.append(packId);
                        sb3.append(' ');
                        sb3.append(", rename to ->");
                        LearnActivityConfig.LActivityConfigCompanion companion = LearnActivityConfig.Companion;
                        sb3.append((Object) companion.getLearningDir(getContext()));
                        Logger.debug("GamePackDir Folder ", sb3.toString());
                        // If the folder rename fails, the zip branch is not tried, because the
                        // else-if applies only when no folder exists.
                        if (file.isDirectory()) {
                            if (file.renameTo(new File(PlistManager.getInstance().getGameDir(getContext()).toString() + str3 + referenceId))) {
                                Logger.debug("GamePackDir Folder renamed success ", "->" + String.valueOf(PlistManager.getInstance().getGameDir(getContext())) + str3 + referenceId + " , rename to ->" + companion.getLearningDir(getContext()));
                                PlistManager instance = PlistManager.getInstance();
                                File file3 = new File(PlistManager.getInstance().getGameDir(getContext()).toString() + str3 + referenceId);
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append((Object) companion.getLearningDir(getContext()));
                                sb4.append(str3);
                                sb4.append(referenceId);
                                instance.copyDirectory(file3, new File(sb4.toString()));
                                // The old "-%-pack_key" download percentage is not carried over: under the activity id the
                                // learning code keeps the activity's download record as JSON (DownloadObj).
                                arrayList3.add(referenceId);
                            }
                        } else if (file2.isFile()) {
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append((Object) companion.getLearningDir(getContext()));
                            sb6.append(str3);
                            sb6.append(referenceId);
                            sb6.append(".zip");
                            // The zip is moved into the learning directory under the reference id;
                            // on failure the id is not recorded.
                            if (file2.renameTo(new File(sb6.toString()))) {
                                companion.getLearningDir(getContext());
                                arrayList3.add(referenceId);
                            }
                        }
                        arrayList.add(Unit.INSTANCE);

                        i11 = i12;

                    }
                    File file4 = oldUserGameDir;
                    // Cleanup and id recording run once, after every matching pack has been tried.
                    migrationCommonFun(file4, arrayList3);
                }
            }
        }
    }

    /**
     * Deletes the whole old root, including entries that were not migrated, but only when the
     * learning directory exists. The moved ids are merged into the stored set afterwards.
     */
    private final void migrationCommonFun(File file, ArrayList<String> arrayList) {
        LearnActivityConfig.LActivityConfigCompanion companion = LearnActivityConfig.Companion;
        Context context = getContext();
        if (companion.getLearningDir(context).isDirectory()) {
            PlistManager.removeDirectory(file);
        }
        if (!arrayList.isEmpty()) {
            // Read, union and write back. Ids already present collapse, so running the migration
            // twice adds no duplicates.
            Set stringSet = PreferenceData.getInstance().getStringSet("learning_child_activity_items", new HashSet());
            stringSet.addAll(arrayList);
            PreferenceData.getInstance().setStringSet("learning_child_activity_items", stringSet);
        }
    }

    @Override
    public Object loadInBackground() {
        // The four old-layout roots are resolved from PlistManager path fields; any one of them
        // existing triggers migration.
        File file = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().mGameDir));
        File file2 = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().mColorPackDir));
        File file3 = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().CB_SavedColoring));
        File file4 = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().CB_SavedDrawing));
        Logger.debug(TAG, "gameSavedPath:: " + file);
        Logger.debug(TAG, "cbPath:: " + file2);
        Logger.debug(TAG, "cbSavedPath:: " + file3);
        Logger.debug(TAG, "freeDrawSavedPath:: " + file4);
        // When none of the old paths exist, no migration data is read and the loader returns at
        // once.
        if (file.exists() || file2.exists() || file3.exists() || file4.exists()) {
            // The migration map comes from a bundled raw resource; a null parse result skips all
            // migration.
            LearningMigration learningMigration = (LearningMigration) new Gson().fromJson(LanguageDataLoader.INSTANCE.loadJSONFromRaw(getContext(), 2131886139), LearningMigration.class);
            if (learningMigration != null) {
                String readPlistDataFromFile = PlistManager.getInstance().readPlistDataFromFile(getContext(), PlistManager.getInstance().mPlistFileName);
                // Game pack migration needs non-empty plist data and an existing old game
                // directory; otherwise nothing is moved.
                if (readPlistDataFromFile != null && readPlistDataFromFile.length() != 0 && file.exists()) {
                    // loadInBackground cannot declare checked exceptions
                    try {
                        migrateGamePack(readPlistDataFromFile, learningMigration);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (readPlistDataFromFile != null && readPlistDataFromFile.length() != 0 && (file2.exists() || file3.exists())) {
                    try {
                        migrateCBPack(readPlistDataFromFile, learningMigration);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (file4.exists()) {
                    try {
                        migrateFreeDraw(learningMigration);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // Both paths return an empty string, so the result carries no information about what
            // was migrated.
            return "";
        }
        return "";
    }

    /**
     * Empty holder. The constructor taking the marker only delegates to the private one and
     * ignores its argument.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
