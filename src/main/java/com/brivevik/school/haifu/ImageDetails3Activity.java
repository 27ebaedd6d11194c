package com.brivevik.school.haifu;

/**
 * 分享页已选照片的大图浏览：School.photosList 中的本机路径，从 "image_position" 开始
 */
public class ImageDetails3Activity extends ImageDetails2Activity {
}
