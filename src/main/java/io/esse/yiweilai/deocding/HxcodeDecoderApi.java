/*
 * Declares two native decoder methods; the static block loads the hxcodedecoder library when the
 * class initializes, so both are bound before first use.
 */
package io.esse.yiweilai.deocding;

/**
 * 与C库通信
 */
public class HxcodeDecoderApi {
    
    static {  
        System.loadLibrary("hxcodedecoder");
    }
	
    public native int decoder(int originWidth, int originHeight, int originFormat, 
			   byte[] originImage, byte[] retcodes);

    public native int decoderRgb565(int originWidth, int originHeight, int iSkip, int iTypeDecode, 
    		byte[] originImage, byte[] retcodes);

}
