/*
 * Holds the cache record type as nested static classes: CacheRecord is a name paired with a byte
 * array, and its Builder is the only way to create one. Records and Payload have private
 * constructors and serve only as holders for these names.
 */
package records;

public final class Records {
    private Records() {
    }

    public static final class Payload {
        private Payload() {
        }

        /**
         * A named block of cached bytes.
         */
        public static final class CacheRecord {
            /**
             * Each field is copied once from the builder and never changed afterwards. The byte
             * array is the same array object that was passed to setContents, not a copy.
             */
            private final byte[] contents;
            private final String name;

            /**
             * A field that was never set on the builder stays null in the record.
             */
            private CacheRecord(Builder builder) {
                this.contents = builder.contents;
                this.name = builder.name;
            }

            public static Builder builder() {
                return new Builder();
            }

            public byte[] getContents() {
                return contents;
            }

            public String getName() {
                return name;
            }

            public static final class Builder {
                private byte[] contents;
                private String name;

                public Builder setContents(byte[] contents) {
                    this.contents = contents;
                    return this;
                }

                public Builder setName(String name) {
                    this.name = name;
                    return this;
                }

                /**
                 * Each call creates a new record from the builder's current values, so one builder
                 * can produce several records.
                 */
                public CacheRecord build() {
                    return new CacheRecord(this);
                }
            }
        }
    }
}
