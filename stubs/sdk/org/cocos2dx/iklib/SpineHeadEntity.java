// Stand-in for the cocos2d-x Spine library's SpineHeadEntity (the cocos renderer is not rebuilt):
// a head image to put on a named bone of a Spine skeleton.
package org.cocos2dx.iklib;

import android.graphics.Bitmap;

public class SpineHeadEntity {
    public String boneName;
    public String spineName;
    public Bitmap bitmap;
}
