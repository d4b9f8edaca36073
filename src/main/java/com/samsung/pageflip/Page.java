/*
 * Holds the pose of one page for a flip: its rotation, translation and origin offset, together
 * with matching rotation, translation, origin and scale values for its mask and its shadow, plus
 * r_x. The fields are package-visible, so other code in the package reads and writes them
 * directly. Copy lets one Page take over all of another's values.
 */
package com.samsung.pageflip;

public class Page {
	float rotation;
	float[] translate = new float[3];
	float[] origin_translate = new float[3];
	
	float rotation_mask;
	float[] translate_mask = new float[3];
	float[] origin_translate_mask = new float[3];
	float[] scale_translate_mask = new float[3];
	float scale_mask;
	
	float rotation_shadow;
	float[] translate_shadow = new float[3];
	float[] origin_translate_shadow = new float[3];
	float[] scale_translate_shadow = new float[3];
	float[] scale_shadow = new float[3];
	
	float r_x;
	
	/**
	 * Copies every value from f element by element into this page's own arrays, so the two pages
	 * never share an array and later changes to f leave this page unchanged. A null f leaves this
	 * page as it was.
	 */
	public void Copy( Page f )
	{
		if ( f != null )
		{
			rotation = f.rotation;
			translate[0] = f.translate[0];
			translate[1] = f.translate[1];
			translate[2] = f.translate[2];
			
			origin_translate[0] = f.origin_translate[0];
			origin_translate[1] = f.origin_translate[1];
			origin_translate[2] = f.origin_translate[2];
			
			rotation_mask = f.rotation_mask;
			
			translate_mask[0] = f.translate_mask[0];
			translate_mask[1] = f.translate_mask[1];
			translate_mask[2] = f.translate_mask[2];
			
			origin_translate_mask[0] = f.origin_translate_mask[0];
			origin_translate_mask[1] = f.origin_translate_mask[1];
			origin_translate_mask[2] = f.origin_translate_mask[2];
			
			
			scale_translate_mask[0] = f.scale_translate_mask[0];
			scale_translate_mask[1] = f.scale_translate_mask[1];
			scale_translate_mask[2] = f.scale_translate_mask[2];
			
			scale_mask = f.scale_mask;
			
			rotation_shadow = f.rotation_shadow;
			
			translate_shadow[0] = f.translate_shadow[0];
			translate_shadow[1] = f.translate_shadow[1];
			translate_shadow[2] = f.translate_shadow[2];
			
			origin_translate_shadow[0] = f.origin_translate_shadow[0];
			origin_translate_shadow[1] = f.origin_translate_shadow[1];
			origin_translate_shadow[2] = f.origin_translate_shadow[2];
			
			
			scale_translate_shadow[0] = f.scale_translate_shadow[0];
			scale_translate_shadow[1] = f.scale_translate_shadow[1];
			scale_translate_shadow[2] = f.scale_translate_shadow[2];
			
			scale_shadow[0] = f.scale_shadow[0];
			scale_shadow[1] = f.scale_shadow[1];
			scale_shadow[2] = f.scale_shadow[2];
			
			// r_x is copied last, like the other scalar fields.
			r_x = f.r_x;
		}
	}
}
