package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.collection.Likeables;
import com.brinovo.android.backspin.common.model.likes.Like;
import com.brinovo.android.backspin.common.model.likes.LikeableDownload;
import com.brinovo.android.backspin.common.model.likes.LikeableUpload;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;
import com.brinovo.android.backspin.common.network.services.LikeableService;
import com.brinovo.android.backspin.common.utils.android.NetworkUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects all likes from the database and uploads the list to the backspin server.
 * As response, the list of likeable elements is received and saved as
 * current list of likes for the current user.
 */
public final class LikeLoader extends AccountDataLoader<Like> {

    private static final String LOG_SYNC_LIKES = "synchronization of likes";

    @Override
    public Class<Like> getModelClass() {
        return Like.class;
    }
	
	/**
     * Upload the list of likes to the backspin server and replace the
     * local list of likes with the list of likes that is received
     * as a response from the backspin server.
     * @param callback {@link Callback} object
     */
    @Override
	public void synchronize(final Callback callback) {
        // No network counts as success. Local likes are kept and nothing is uploaded.
        if (!NetworkUtil.isNetworkAvailable(DataModule.getInstance().getApplicationContext())) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        Logger.Stopwatch.start(LOG_SYNC_LIKES);
        // The complete like list of the current scope is sent in one request, and the server's
        // reply is written back as the scope's likes.
        NetworkModule.getInstance().getService(LikeableService.class).replaceLikeables(getScopeId(),
                createLikesForUpload()).enqueue(new BackspinCallback<Likeables>() {

            @Override
            public void onResponse(Likeables data) {
                // Every item's getLink is read, so each downloaded likeable must carry a link.
                List<Like> likeList = createLikesForLocalDatabase(data);
                DatabaseModule.getInstance().insertLikes(likeList, getScopeId());
                Logger.Stopwatch.stop(LOG_SYNC_LIKES);
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onError() {
                // Failures are logged and reported as success. Local likes stay unchanged until
                // the next synchronize.
                Logger.Network.i("Likes could not be uploaded to the backspin server -> re-try it later");
                Logger.Stopwatch.stop(LOG_SYNC_LIKES);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

        });
	}

    private List<LikeableUpload> createLikesForUpload() {
        List<Like> likeList = DatabaseModule.getInstance().getAll(Like.class, getScopeId());
        List<LikeableUpload> likeableUploadList = new LinkedList<>();
        for (Like like : likeList) {
            likeableUploadList.add(new LikeableUpload(like.getLikedId(), like.getLikedType()));
        }
        return likeableUploadList;
    }

    /**
     * Each downloaded likeable becomes a Like keyed by the current scope plus its link id and
     * type.
     */
    private List<Like> createLikesForLocalDatabase(Likeables likeables) {
        List<Like> likeList = new LinkedList<>();
        for (LikeableDownload likeable : likeables.getItems()) {
            likeList.add(new Like(getScopeId(), likeable.getLink().getId(), likeable.getLink().getType()));
        }
        return likeList;
    }

}
