/*
 * Runs once at process start, before any activity is created. It initialises the Mob and
 * crash-reporting SDKs and configures the global ImageLoader singleton with memory and disk caches
 * in an app-owned cache directory. It then starts the trade SDK asynchronously and toasts the
 * error code and message if that fails. It also holds a MainActivity.MyHandler reference that
 * other components share through setHandler and getHandler.
 */
package melbelia.com.ui;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.wanjian.cockroach.Cockroach;

import java.io.File;

/**
 * 主要初始化阿里百川SDK和蒲公英sdk
 *
 */
public class MyApp extends Application {
	/**
	 * Stays null until setHandler is called, so getHandler returns null before that.
	 */
	private MainActivity.MyHandler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();

		//mob
		MobSDK.init(this);
		//蒲公英
		PgyCrashManager.register(this);

		// Image files are cached in the "melbelia/cache/images" subdirectory that StorageUtils
		// resolves for this app.
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "melbelia/cache/images");

		// Sizes are in bytes: 20 * 1024 * 1024 is 20 MB for memory and 100 * 1024 * 1024 is 100 MB
		// for disk; FIFO makes queued image loads run in request order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
				.memoryCacheSize(20*1024*1024)
				.memoryCacheSizePercentage(13)
				//设置磁盘缓存大小
				.diskCacheSize(100*1024*1024)
				//设置磁盘缓存文件数量
				.diskCacheFileCount(500)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.writeDebugLogs()
				.build();
		//Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		//sdk异步初始化
		AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				// Only failure gives feedback; success is silent because onSuccess is empty.
				Toast.makeText(MyApp.this, "初始化淘宝模块失败,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 安装，能防止绝大多数uncaughtException发生时崩溃弹框
	 */
	private void installCockroach() {
		// The handler logs which thread the exception came from, compared with the main thread,
		// instead of letting the default crash handling run.
		Cockroach.install(new Cockroach.ExceptionHandler() {
			@Override
			public void handlerException(final Thread t, final Throwable e) {
				Log.d("Cockroach", "MainThread: " + Looper.getMainLooper().getThread() + "  curThread: " + Thread.currentThread());

				// The error log is posted to the main looper, so it is written on the UI thread
				// whatever thread threw.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Any throwable raised while logging is swallowed, so the logging step
						// itself cannot throw again.
						try {

							Log.e("AndroidRuntime", "--->CockroachException:" + t + "<---", e);

						} catch (Throwable ignored) {
						}
					}
				});
			}
		});
	}

	//设置handler
	public void setHandler(MainActivity.MyHandler handler){
		this.handler = handler;
	}
	//获取handler
	public MainActivity.MyHandler getHandler(){
		return handler;
	}
}
