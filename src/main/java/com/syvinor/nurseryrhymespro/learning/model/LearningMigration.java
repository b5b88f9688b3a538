package com.syvinor.nurseryrhymespro.learning.model;

import java.util.List;

/**
 * res/raw/learning_migration: for each old kind of pack (colouring first, free draw second, games last) the
 * old pack ids and the learning ids they move to.
 */
public class LearningMigration {

    private List<MigrationItem> learningMigration;

    public List<MigrationItem> getLearningMigration() {
        return learningMigration;
    }

    public static class MigrationItem {

        private String id;
        private String type;
        private List<Pack> packs;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public List<Pack> getPacks() {
            return packs;
        }

        public static class Pack {

            private String packId;
            private String referenceId;

            public String getPackId() {
                return packId;
            }

            public String getReferenceId() {
                return referenceId;
            }
        }
    }
}
