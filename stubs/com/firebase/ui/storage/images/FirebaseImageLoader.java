// Stands in for FirebaseUI Storage's Glide loader: Glide reads a StorageReference's stored file.
package com.firebase.ui.storage.images;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;

/**
 * Where the real loader streams the file from Cloud Storage, this one hands the reference's local
 * file to Glide's File loader. handles accepts every reference.
 */
public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader(factory.build(File.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

    private final ModelLoader<File, InputStream> files;

    FirebaseImageLoader(ModelLoader<File, InputStream> files) {
        this.files = files;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
        return files.buildLoadData(reference.getLocalFile(), width, height, options);
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        return true;
    }
}
