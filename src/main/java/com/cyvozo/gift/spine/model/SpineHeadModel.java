package com.cyvozo.gift.spine.model;

import java.util.List;

/**
 * A gift bundle's config.json: which Spine bones get the sender's or receiver's head image, and at
 * what size.
 */
public class SpineHeadModel {
    public List<SpineTextHeadModel> param;

    public static class SpineTextHeadModel {
        public List<TexHeadBean> texHead;
    }

    public static class TexHeadBean {
        /** Contains "_1" for the anchor (creator) head, "_2" for the audience head. */
        public String id;
        public String boneName;
        public String spineName;
        public Frame frame;
    }

    /** Width and height in pixels, as strings. */
    public static class Frame {
        public String w;
        public String h;
    }
}
