/*
 * Loads native ads from an ad server and turns the first ad of the JSON response into an image or
 * video ad item, or a random ad in demo mode. It reports that item to the caller's AdListener,
 * either at once or, for native-inventory requests, after its assets load. requestAd builds the
 * request and checks the shared requestStates table to throttle repeated or recently failed
 * requests. It then hands the response to a Handler, which records failures through
 * putRequestState. Video thumbs are cached on disk under the base path's video/thumb folder, named
 * by the md5 of their url, and checked by file size before reuse. getInstance hands out one lazily
 * created shared instance, which also keeps a bounded queue of MediaPlayers and releases the
 * oldest when a new one is registered past the limit.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibVideoPlayer;
import com.rentanix.adlib.http.HttpRequestTask;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAd;
import com.rentanix.adlib.nativead.aditem.NativeVideoAd;
import com.rentanix.adlib.nativead.util.StreamLoadTask;
import com.rentanix.adlib.nativead.util.ViewTrackTask;
import com.rentanix.adlib.platform.AdPlatform;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdLoader2 {
    /**
     * Created lazily by getInstance on first call; until then it is null.
     */
    public static NativeAdLoader2 uniqInstance = null;
    /**
     * Starts null; requestAd passes it to buildBaseParams and uses it to start the full-screen
     * video activity, so it has to be set before those paths run.
     */
    Context context = null;

    // key : md5(url)
    public Hashtable<String, String> cachedFiles = new Hashtable<String, String>();

    // key : md5(request url with query string)
    public Hashtable<String, RequestState> requestStates = new Hashtable<String, RequestState>();

    public Queue<JSONObject> pendingResponses = new LinkedList<JSONObject>();
    /**
     * Players in registration order, oldest at the head; registerPlayer keeps the size at most
     * MAX_VIDEO_PLAY_CNT, and releasePlayer takes a player out.
     */
    public Queue<MediaPlayer> mediaPlayers = new LinkedList<MediaPlayer>();
    /**
     * Read by getFailCount per zone key; a key with no entry counts as zero.
     */
    public Hashtable<String, Integer> failCounts = new Hashtable<String, Integer>();

    /**
     * Creates the shared instance on the first call and returns that same one on every later call.
     */
    public static NativeAdLoader2 getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new NativeAdLoader2();
        }
        return uniqInstance;
    }

    /**
     * Expects params holding adListener, url, mediaKey, type, count and prod, plus optional force,
     * isHouseAd, isDemo and isFullVideo. Outcomes are reported through the listener's onReceived
     * or onFailed. The HTTP result arrives later on the handler built below.
     */
    public final void requestAd(final JSONObject params) {
        try {
            final AdListener adListener = (AdListener)params.get("adListener");
            String url = params.getString("url");
            String mediaKey = params.getString("mediaKey");
            int type = params.getInt("type");
            int count = params.getInt("count");
            int prod = params.getInt("prod");

            // force is sent only when the key exists and is non-null in params.
            String force = null;
            if (!params.isNull("force")) {
                force = params.getString("force");
            }

            // A required key missing from params makes the getters above throw, and the outer
            // catch reports that as AD_SDK_ERROR; a count of 0 instead returns quietly with no
            // callback.
            if (url == null || mediaKey == null || count == 0 || adListener == null) {
                return;
            }

            final AdPlatform adPlatform = AdPlatform.getInstance();

            List<NameValuePair> lstReqParams = adPlatform.buildBaseParams(context);
            lstReqParams.add(new BasicNameValuePair("key", mediaKey));
            lstReqParams.add(new BasicNameValuePair("type", String.valueOf(type)));
            lstReqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
            lstReqParams.add(new BasicNameValuePair("prod", String.valueOf(prod)));

            if (force != null) {
                lstReqParams.add(new BasicNameValuePair("force", force));
            }

            // house=Y is added only when isHouseAd is present and true; false adds nothing.
            if (!params.isNull("isHouseAd")) {
                if (params.getBoolean("isHouseAd")) {
                    lstReqParams.add(new BasicNameValuePair("house", "Y"));
                }
            }

            // The same form entity is passed to HttpRequestTask and, as a string, appended to url
            // to form requestUrl, so two calls with identical params give the same cacheKey and
            // share one throttle entry.
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(lstReqParams, "UTF-8");
            String requestUrl = url + "?" + EntityUtils.toString(reqEntity);

            final String cacheKey = adPlatform.md5(requestUrl);

            // new Handler() binds to the looper of the thread calling requestAd, so the callbacks
            // below run on that thread.
            Handler handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {

                    // The listener is read again from params when the message arrives; if that
                    // read throws, it stays null and every callback below is skipped.
                    AdListener listener = null;
                    try {
                        listener = (AdListener)params.get("adListener");
                    } catch (JSONException e) { }

                    switch (msg.what) {
                        // Message 2, logged as success, carries the response body as a String in
                        // msg.obj.
                        case 2: {
                            LogUtil.getInstance().info(getClass(), "HTTP Connection : Success");
                            String sResponse = (String)msg.obj;

                            try {
                                LogUtil.getInstance().debug(getClass(), "result:" + sResponse);

                                JSONObject jsonResult = new JSONObject(sResponse);
                                String resultCode = jsonResult.getString("result");

                                boolean handled = false;
                                // Stays -1 unless a result-0 response has data.interval;
                                // putRequestState ignores values that are not positive.
                                int nTimeoutInterval = -1;
                                if (resultCode.equals("0")) {
                                    JSONObject jsonData = jsonResult.getJSONObject("data");
                                    if (!jsonData.isNull("interval")) {
                                        nTimeoutInterval = jsonData.getInt("interval");
                                    }

                                    boolean isDemo = false;
                                    if (!params.isNull("isDemo")) {
                                        isDemo = params.getBoolean("isDemo");
                                    }
                                    boolean isFullVideo = false;
                                    if (!params.isNull("isFullVideo")) {
                                        isFullVideo = params.getBoolean("isFullVideo");
                                    }
                                    // Shadows the outer int prod: true only when the request's
                                    // prod equals NATIVE_INVENTORY, which selects the
                                    // preloadAssets path that waits for assets before onReceived.
                                    boolean prod = false;
                                    if (params.getInt("prod") == AdlibConstants.NATIVE_INVENTORY) {
                                        prod = true;
                                    }

                                    JSONArray jarrAd = jsonData.getJSONArray("ads");
                                    if (jarrAd != null && jarrAd.length() != 0) {
                                        // Normally the first ad is used; in demo mode one is
                                        // picked at random, e.g. with 3 ads the index is 0, 1 or
                                        // 2.
                                        int index = 0;
                                        if (isDemo) {
                                            Random random = new Random();
                                            index = random.nextInt(jarrAd.length());
                                        }
                                        JSONObject jsonAd = jarrAd.getJSONObject(index);

                                        // A full-video request that gets a non-video ad fails with
                                        // NO_AD, but handled stays false, so no request state is
                                        // recorded and the next call is not throttled.
                                        if (isFullVideo && jsonAd.getInt("type") != AdlibConstants.AD_VIDEO_TYPE) {
                                            if (listener != null) {
                                                listener.onFailed(AdlibConstants.NO_AD);
                                            }
                                        } else if (jsonAd.getInt("type") == AdlibConstants.AD_VIDEO_TYPE) {
                                            NativeVideoAd videoAd = new NativeVideoAd();
                                            videoAd.setImpUrl(jsonAd.getString("imp"));
                                            videoAd.setClkUrl(jsonAd.getString("clk"));
                                            videoAd.setViewTimeReport(jsonAd.getString("time"));
                                            videoAd.setStartTimeReport(jsonAd.getString("show"));

                                            JSONObject contents = jsonAd.getJSONObject("contents");
                                            if (!contents.isNull("btn")) {
                                                videoAd.setBtnLabel(contents.getString("btn"));
                                            }
                                            videoAd.setIcon(contents.getString("icon"));
                                            videoAd.setTitle(contents.getString("title"));
                                            videoAd.setSubtitle(contents.getString("subtitle"));
                                            videoAd.setDescription(contents.getString("desc"));
                                            videoAd.setWidth(contents.getInt("width"));
                                            videoAd.setHeight(contents.getInt("height"));
                                            videoAd.setBanner(contents.getString("banner"));
                                            videoAd.setBgColor(contents.getString("bgcolor"));

                                            videoAd.setVideoMain(contents.getString("main"));
                                            videoAd.setVideoThumb(contents.getString("thumb"));
                                            if (!contents.isNull("length")) {
                                                videoAd.setVideoThumbLength(contents.getInt("length"));
                                            }

                                            // force is optional and a read error leaves the item's
                                            // default; redirect just below is required, and its
                                            // absence throws into the catch that reports
                                            // DATA_ERROR.
                                            try {
                                                videoAd.setForce(contents.getInt("force"));
                                            } catch (Exception ex) { }

                                            videoAd.setRedirect(contents.getInt("redirect"));

                                            // Full-video requests launch AdlibVideoPlayer at once
                                            // with the urls and labels in a Bundle, report
                                            // onReceived, then fire the start-time tracking url;
                                            // no assets are preloaded.
                                            if (isFullVideo) {
                                                Intent intent = new Intent(context, AdlibVideoPlayer.class);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("clk_url", videoAd.getClkUrl());
                                                bundle.putString("v_report_url", videoAd.getViewTimeReport());
                                                bundle.putString("play_url", videoAd.getVideoMain());
                                                bundle.putInt("force_time", videoAd.getForce());
                                                bundle.putString("btnText", videoAd.getBtnLabel());
                                                bundle.putInt("inventory", AdlibConstants.NATIVE_INVENTORY);

                                                intent.putExtras(bundle);
                                                context.startActivity(intent);

                                                if (listener != null) {
                                                    listener.onReceived(videoAd);
                                                }

                                                (new ViewTrackTask()).execute(videoAd.getStartTimeReport());

                                            } else {
                                                String videoThumbPath = contents.getString("thumb");
                                                if (videoThumbPath == null) {
                                                    if (listener != null) {
                                                        listener.onFailed(AdlibConstants.NO_AD);
                                                    }
                                                } else {
                                                    // Native-inventory requests preload the icon, and
                                                    // the thumb too unless a cached copy with the
                                                    // expected length is already on disk; onReceived
                                                    // then comes from preloadAssets.
                                                    if (prod) {
                                                        String localVideoThumbPath = getValidThumbPath(videoThumbPath, videoAd.getVideoThumbLength());
                                                        if (localVideoThumbPath != null) {
                                                            preloadAssets(listener, videoAd, new String[]{contents.getString("icon")}, new String[]{});
                                                        } else {
                                                            preloadAssets(listener, videoAd, new String[]{contents.getString("icon")}, new String[]{videoThumbPath});
                                                        }
                                                    } else {
                                                        // Other inventories never wait: the icon load is
                                                        // started without a handler, and the ad is returned
                                                        // only if a valid thumb is already cached.
                                                        String localVideoThumbPath = getValidThumbPath(videoThumbPath, videoAd.getVideoThumbLength());
                                                        if (localVideoThumbPath != null) {
                                                            adPlatform.loadImage2(contents.getString("icon"), null);
                                                            if (listener != null) {
                                                                listener.onReceived(videoAd);
                                                            }
                                                        } else {
                                                            // With no valid cached thumb, the icon and thumb
                                                            // downloads are started in the background and this
                                                            // request fails with NO_AD rather than waiting for
                                                            // them.
                                                            adPlatform.loadImage2(contents.getString("icon"), null);
                                                            (new StreamLoadTask(new Handler())).execute(videoThumbPath);
                                                            if (listener != null) {
                                                                listener.onFailed(AdlibConstants.NO_AD);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (jsonAd.getInt("type") == AdlibConstants.AD_IMAGE_TYPE) {
                                            NativeImageAd imageAd = new NativeImageAd();
                                            imageAd.setImpUrl(jsonAd.getString("imp"));
                                            imageAd.setClkUrl(jsonAd.getString("clk"));

                                            JSONObject contents = jsonAd.getJSONObject("contents");
                                            if (!contents.isNull("btn")) {
                                                imageAd.setBtnLabel(contents.getString("btn"));
                                            }
                                            imageAd.setIcon(contents.getString("icon"));
                                            imageAd.setMainImg(contents.getString("main"));
                                            imageAd.setTitle(contents.getString("title"));
                                            imageAd.setSubtitle(contents.getString("subtitle"));
                                            imageAd.setDescription(contents.getString("desc"));
                                            imageAd.setWidth(contents.getInt("width"));
                                            imageAd.setHeight(contents.getInt("height"));
                                            imageAd.setBanner(contents.getString("banner"));
                                            imageAd.setBgColor(contents.getString("bgcolor"));

                                            // Image ads follow the same split: native inventory
                                            // waits for both icon and main image, while others
                                            // start both loads and return the ad at once.
                                            if (prod) {
                                                preloadAssets(listener, imageAd, new String[]{ contents.getString("icon"), contents.getString("main") }, new String[]{});
                                            } else {
                                                adPlatform.loadImage2(contents.getString("icon"), null);
                                                adPlatform.loadImage2(contents.getString("main"), null);
                                                if (listener != null) {
                                                    listener.onReceived(imageAd);
                                                }
                                            }
                                        } else {
                                            if (listener != null) {
                                                listener.onFailed(AdlibConstants.NO_AD);
                                            }
                                        }
                                    } else {
                                        // A result of 0 with an empty ads array is treated like a
                                        // non-zero result.
                                        handled = true;
                                    }
                                } else {
                                    handled = true;
                                }

                                // Only no-ad outcomes reach here. They are stored with the
                                // server's interval, so repeat requests within it fail from
                                // requestStates without a network call; e.g. interval 30 means the
                                // same request is answered with NO_AD for the next 30 seconds.
                                if (handled) {
                                    putRequestState(cacheKey, AdlibConstants.NO_AD, nTimeoutInterval);
                                    if (listener != null) {
                                        listener.onFailed(AdlibConstants.NO_AD);
                                    }
                                }

                            } catch (Exception ex) {
                                // Any JSON read failure, including a missing required field,
                                // records DATA_ERROR with no custom interval.
                                LogUtil.getInstance().error(getClass(), "[Receive Data Parsing Error] e:" + ex.toString()  + ", msg:" + ex.getMessage());
                                putRequestState(cacheKey, AdlibConstants.DATA_ERROR, -1);
                                if (listener != null) {
                                    listener.onFailed(AdlibConstants.DATA_ERROR);
                                }
                            }

                        } break;

                        // Message 1, logged as an error, records NETWORK_ERROR, which moves the
                        // retry backoff one step.
                        case 1 : {
                            LogUtil.getInstance().error(getClass(), "HTTP Connection : Error - " + ((msg.obj != null) ? msg.obj.toString() : ""));
                            putRequestState(cacheKey, AdlibConstants.NETWORK_ERROR, -1);
                            if (listener != null) {
                                listener.onFailed(AdlibConstants.NETWORK_ERROR);
                            }
                        } break;
                    }
                }
            };

            // 동일한 url 로 짧은 시간 내에 여러번 요청 방지
            boolean preventRequest = false;
            // An entry for this key either blocks the request, replaying its stored code to
            // onFailed, or is dropped so the request goes out.
            if (requestStates.containsKey(cacheKey)) {
                RequestState requestState = requestStates.get(cacheKey);
                Date now = new Date();

                // Entries flagged useCustomExpiry are removed in either branch, so they never
                // block; putRequestState always writes the flag as false.
                if (requestState.useCustomExpiry) {
                  if (requestState.time.getTime() < now.getTime() - requestState.customExpirySec * 1000) {
                      requestStates.remove(cacheKey);
                  } else {
                      requestStates.remove(cacheKey);
                  }
                } else {
                    // Network errors block for NETWORK_INTERVAL[intervalIndex] seconds from the
                    // failure. After that the entry is kept rather than removed, so the next
                    // network failure in putRequestState can read its index and step to the next
                    // interval.
                    if (requestState.code == AdlibConstants.NETWORK_ERROR) {
                        if (requestState.time.getTime() >= now.getTime() - AdlibConstants.NETWORK_INTERVAL[requestState.intervalIndex] * 1000) {
                            preventRequest = true;
                            if (adListener != null) {
                                adListener.onFailed(requestState.code);
                            }
                        }
                    } else {
                        // Other codes block until expirySec seconds have passed; then the entry is
                        // removed and the request proceeds.
                        if (requestState.time.getTime() < now.getTime() - requestState.expirySec * 1000) {
                            requestStates.remove(cacheKey);
                        } else {
                            preventRequest = true;
                            if (adListener != null) {
                                adListener.onFailed(requestState.code);
                            }
                        }
                    }
                }
            }

            // A blocked request has already been answered through onFailed above, so it gets no
            // further callback.
            if (!preventRequest) {
                (new HttpRequestTask(handler)).request(url, reqEntity);
            }

        } catch (Exception ex) {
            // Any setup failure, such as a missing required param key or a failed encoding, is
            // reported as AD_SDK_ERROR when a listener can still be read.
            try {
                final AdListener listener = (AdListener)params.get("adListener");
                if (listener != null) {
                    listener.onFailed(AdlibConstants.AD_SDK_ERROR);
                }
            } catch (Exception ex2) { }
            LogUtil.getInstance().exception(getClass(), ex);
        }
    }

    /**
     * Copies the stream into the thumb cache file for url and returns true only after the whole
     * copy ends without error. It returns false when the file already exists, closing the stream
     * first, or when the cache folder cannot be made.
     */
    public final boolean saveStreamToCache(String url, InputStream inputStream) {

        boolean success = false;
        LogUtil.getInstance().trace(getClass(), "setDataSource:" + url);

        try {
            String cacheDirPath = AdlibConfig.getInstance().getBasePath();
            cacheDirPath += "video/thumb/";

            File cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // mkdirs can fail without throwing, so existence is checked again before writing.
            if (cacheDir.exists()) {

                String cacheFilePath = getThumbFilePath(url);
                if (cacheFilePath == null) {
                    return false;
                }

                File cacheFile = new File(cacheFilePath);

                // An existing file is never overwritten; the first copy stays, and
                // getValidThumbPath judges it by size.
                if (cacheFile.exists()) {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    return false;
                }

                FileOutputStream fos = null;

                try {
                    if (inputStream == null) {
                        throw new RuntimeException("stream is null");
                    }

                    cacheFile.createNewFile();
                    fos = new FileOutputStream(cacheFile);

                    int size = 0;
                    // Copies in 128-byte chunks until read returns 0 or -1 at end of stream.
                    byte[] buf = new byte[128];

                    while ((size = inputStream.read(buf)) > 0) {
                        fos.write(buf, 0, size);
                    }

                    success = true;

                } catch (Exception ex) {
                    LogUtil.getInstance().error(getClass(), "[setDataSource] e:" + ex.toString()  + ", msg:" + ex.getMessage());
                    try {
                        // The partial file is deleted so a truncated copy is not later found as a
                        // cached thumb.
                        cacheFile.delete();
                    } catch (Exception e) { }

                } finally {

                    // The input stream is closed here once a copy is tried, whether it succeeded
                    // or not.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ie) {
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ie) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.getInstance().error(getClass(), "[setDataSource] e:" + ex.toString()  + ", msg:" + ex.getMessage());
        }

        return success;
    }

    /**
     * Builds basePath + video/thumb/ + md5(url) + .data, the same path saveStreamToCache writes
     * and the two lookups below read.
     */
    private static String getThumbFilePath(String url) {
        String fileName = AdPlatform.getInstance().md5(url) + ".data";
        String cacheFilePath = AdlibConfig.getInstance().getBasePath();
        cacheFilePath += "video/thumb/";

        cacheFilePath += fileName;
        return cacheFilePath;
    }

    /**
     * Returns the cache path when a regular file exists there, otherwise null, without checking
     * its size.
     */
    public static String getCachedThumbPath(String url) {
        String cachedFilePath = null;
        String cacheFilePath = getThumbFilePath(url);
        if (cacheFilePath != null) {
            try {
                File file = new File(cacheFilePath);
                if (file.exists() && file.isFile()) {
                    cachedFilePath = cacheFilePath;
                }
            } catch (Exception ex) { }
        }
        return cachedFilePath;
    }

    /**
     * Like getCachedThumbPath, but a positive length must equal the file size; e.g. length 2048
     * with a 2000-byte file gives null, so callers fetch the thumb again.
     */
    private static String getValidThumbPath(String url, int length) {
        String path = null;
        String cacheFilePath = getThumbFilePath(url);
        if (cacheFilePath != null) {
            try {
                File file = new File(cacheFilePath);
                if (file.exists() && file.isFile()) {
                    if (length <= 0) {
                        // 길이 정보가 없는 경우는 존재 여부만 체크한다.
                        path = cacheFilePath;
                    } else if (file.length() == length) {
                        path = cacheFilePath;
                    }
                }
            } catch (Exception ex) { }
        }
        return path;
    }

    /**
     * Checks only the in-memory cachedFiles table under md5(url), not the disk.
     */
    public final boolean hasCached(String url) {
        String cacheKey = AdPlatform.getInstance().md5(url);
        return cachedFiles.containsKey(cacheKey);
    }

    /**
     * Evicts players from the head of the queue, stopping and releasing each, until the size drops
     * below MAX_VIDEO_PLAY_CNT, then appends the new one. With a full queue, one player is evicted
     * and adding brings the size back to the cap.
     */
    public final void registerPlayer(MediaPlayer player) {
        try {
            if (mediaPlayers.size() >= AdlibConstants.MAX_VIDEO_PLAY_CNT) {
                Iterator<MediaPlayer> mediaPlayersIterator = mediaPlayers.iterator();
                while (mediaPlayersIterator.hasNext()) {
                    if (mediaPlayers.size() >= AdlibConstants.MAX_VIDEO_PLAY_CNT) {
                        MediaPlayer p = mediaPlayersIterator.next();
                        mediaPlayersIterator.remove();

                        // Stop or release errors on an evicted player are ignored so eviction
                        // continues.
                        if (p != null) {
                            try {
                                p.stop();
                                p.release();
                            } catch (Exception ex) { }
                        }
                    } else {
                        break;
                    }
                }
                mediaPlayers.add(player);
            } else {
                mediaPlayers.add(player);
            }
        } catch (Exception ex) {
            Log.e(AdlibConstants.TAG_NAME, "e:" + ex.getMessage());
        }
    }

    /**
     * Removes the player from the queue if present, then stops and releases it; a player that was
     * never registered is still stopped and released, and errors from either step are ignored.
     */
    public final void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                if (mediaPlayers != null) {
                    mediaPlayers.remove(player);
                }
            } catch (Exception ex) { }

            if (player != null) {
                try {
                    player.stop();
                    player.release();
                } catch (Exception ex) { }
            }
        }
    }

    /**
     * Each call replaces the key's entry with a fresh state stamped now; expirySec is set only for
     * a positive timeout, otherwise RequestState's default applies.
     */
    private void putRequestState(String key, int code, int timeout) {
        try {
            RequestState requestState = new RequestState();
            requestState.useCustomExpiry = false;
            requestState.code = code;
            requestState.payload = null;
            requestState.time = new Date();

            if (timeout > 0) {
                requestState.expirySec = timeout;
            }

            // For network errors the backoff index advances from the previous entry and wraps to 0
            // after the last slot, e.g. with three intervals it goes 0, 1, 2, 0. With no previous
            // entry the default index is kept.
            if (code == AdlibConstants.NETWORK_ERROR) {
                RequestState previous = requestStates.get(key);
                if (previous != null) {
                    if (previous.intervalIndex < AdlibConstants.NETWORK_INTERVAL.length - 1) {
                        requestState.intervalIndex = previous.intervalIndex + 1;
                    } else {
                        requestState.intervalIndex = 0;
                    }
                }
            }

            requestStates.put(key, requestState);
        } catch (Exception ex) { }
    }

    /**
     * Starts one load per image and per file, all reporting to one handler, and sends onReceived
     * once the successes of each kind reach their count. Any other message sends onFailed(NO_AD)
     * and adds to neither count. With no images and no files nothing loads and no callback is
     * sent.
     */
    private void preloadAssets(final AdListener adListener, final NativeAdItem item, String[] images, String[] files) {

        final int targetImageCount = images.length;
        final int targetFileCount = files.length;

        Handler handler = new Handler() {
            // The counters live in this handler instance, so each preloadAssets call tracks only
            // its own assets.
            int imageCount = 0;
            int fileCount = 0;

            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case AdlibConstants.IMAGE_LOADING_SUCCESS: {
                        imageCount++;
                    } break;

                    case AdlibConstants.VIDEO_LOADING_SUCCESS: {
                        fileCount++;
                    } break;

                    default: {
                        if (adListener != null) {
                            adListener.onFailed(AdlibConstants.NO_AD);
                        }
                    } break;
                }

                // The check runs after each success message, so onReceived fires on the message
                // that completes both counts.
                if (msg.what == AdlibConstants.IMAGE_LOADING_SUCCESS || msg.what == AdlibConstants.VIDEO_LOADING_SUCCESS) {
                    if (imageCount == targetImageCount && fileCount == targetFileCount) {
                        if (adListener != null) {
                            adListener.onReceived(item);
                        }
                    }
                }
            }
        };

        for (int i = 0; i < images.length; i++) {
            AdPlatform.getInstance().loadImage2(images[i], handler);
        }
        for (int i = 0; i < files.length; i++) {
            (new StreamLoadTask(handler)).execute(files[i]);
        }
    }

    /**
     * Returns the stored count for zoneKey, or 0 when the key has none or the read fails.
     */
    public final int getFailCount(String zoneKey) {
        int count = 0;
        try {
            if (failCounts.containsKey(zoneKey)) {
                count = failCounts.get(zoneKey).intValue();
            }
        } catch (Exception ex) { }
        return count;
    }
}
