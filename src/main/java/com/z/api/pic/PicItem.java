/*
 * Plain data holder for one picture entry: public location, name, timestamp and size fields,
 * filled by one of two constructors that set different subsets.
 */
package com.z.api.pic;

public class PicItem {
    public String uri;
    public String path;
    public long time;
    public long size;
    public String name;

    public PicItem(String path, long size, long time) {
        this.uri = path;
        this.path = path;
        this.time = time;
        this.size = size;
    }

    public PicItem(String uri, String path, long time) {
        this.uri = uri;
        this.path = uri;
        this.time = time;
        this.name = path;
    }
}
