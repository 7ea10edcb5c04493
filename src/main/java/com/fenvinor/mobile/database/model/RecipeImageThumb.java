/*
 * Holds one thumbnail's relative url and, optionally, its image bytes. getUrl adds the server
 * prefix, while the public url field stays raw.
 */
package com.fenvinor.mobile.database.model;

import com.fenvinor.mobile.utils.Util;

public class RecipeImageThumb {

    public RecipeImageThumb(String url) {
        this.url = url;
    }

    public String url;
    private byte[] source;

    public String getUrl() {
        return Util.serverUrl() + url;

    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "RecipeImageThumb [url=" + url + "]";
    }

    public byte[] getSource() {
        return source;
    }

    public void setSource(byte[] source) {
        this.source = source;
    }
}
