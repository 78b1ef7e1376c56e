// Stand-in for the Baidu map SDK's Stroke (outline width and colour); nothing is drawn.
package com.baidu.mapapi.map;

public class Stroke {
	public Stroke(int strokeWidth, int color) {
	}
}
