package info.sysator.app;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Glide loader for images kept in Firebase Storage: Glide.with(..).using(new FirebaseImageLoader())
 * .load(storageReference) streams the stored bytes. Glide calls loadData on its own threads.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                return new ByteArrayInputStream(Tasks.await(reference.getBytes(Long.MAX_VALUE)));
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // The storage location is the cache key.
                return reference.toString();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
