package io.esse.yiweilai.myApplication;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.esse.yiweilai.R;

/**
 * 
 * @ClassName: ImageLoaderOptions
 * @Description: 图片加载 options
 * 
 */
public class ImageLoaderOptions {
	/*首页广告、列表options*/
	public static DisplayImageOptions list_options_3x2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_300x200)
			.showImageForEmptyUri(R.drawable.loadingfali_300x200)
			.showImageOnFail(R.drawable.loadingfali_300x200)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(28)) //是否设置为圆角，弧度为多少
			.build();
	/*品质列表 options*/
	public static DisplayImageOptions options_330_32 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_330_32)		//图片加载中显示图
			.showImageForEmptyUri(R.drawable.loadingfail_330_32)//设置空图片显示图
			.showImageOnFail(R.drawable.loadingfail_330_32)		//设置加载失败显示图
			.cacheInMemory(true)				//设置加载的图片是否缓存在内存
			.cacheOnDisk(true)					//设置加载的图片是否缓存到SD卡
			.considerExifParams(true)			//图片进行绕 EXIF 旋转
			.displayer(new RoundedBitmapDisplayer(28)) //是否设置为圆角，弧度为多少
			.build();
	/*城市族群列表图标 options*/
	public static DisplayImageOptions organ_330_32 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_330_32)
			.showImageForEmptyUri(R.drawable.organ_default)
			.showImageOnFail(R.drawable.organ_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(28)) //是否设置为圆角，弧度为多少
			.build();
	/*族群列表*/
	public static DisplayImageOptions list_options_1X1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading120_03)
			.showImageForEmptyUri(R.drawable.loading120_03)
			.showImageOnFail(R.drawable.loading120_03)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(28)) //是否设置为圆角，弧度为多少
			.build();
	/*品位轮播图 options*/
	public static DisplayImageOptions pager_options_home = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.loading_330_32)//设置空图片显示图
			.showImageOnFail(R.drawable.loading_330_32)//设置加载失败显示图
			.resetViewBeforeLoading(true)	//默认false,设置图片在下载前是否重置，复位
			.cacheOnDisk(true)				//设置下载的图片是否缓存的SK卡中
			.imageScaleType(ImageScaleType.EXACTLY) //设置图片以多少大小显示
			.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
			.considerExifParams(true)		//图片进行绕 EXIF 旋转
			.displayer(new FadeInBitmapDisplayer(500)) //是否图片加载好后渐入的动画时间
			.build();
}
