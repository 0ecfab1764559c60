/*
 * Wraps a list of strings in a small holder type that stores the given list reference and returns
 * it unchanged.
 */
package com.draralor.vitaphone.activity.archives.sync;

import java.util.List;

public class ImageList {

    public static class ImageListHolder {
        private List<String> items;

        public ImageListHolder(List<String> items) {
            this.items = items;
        }

        public List<String> getItems() {
            return items;
        }
    }

}
