/*
 * Wraps one chosen image's file path; because it is Serializable, it can travel as an Intent
 * extra.
 */
package com.example.jingying02.biz;

import java.io.Serializable;

/**
 * 一张选中的图片
 */
public class ImageItem implements Serializable {

	public String sourcePath;// 图片文件路径

	public ImageItem() {
	}
}
