package com.brivevik.school.haifu;

/**
 * 照片墙的大图浏览：School.photosList 中的网址，从 "image_position" 开始
 */
public class ImageDetailsActivity extends ImageDetails2Activity {
}
