/*
 * Shows the user's own status photo and the stored statuses, split into a viewed list and a
 * not-yet-viewed list, and lets the user change the photo or open the new-status screen.
 * setupViews wires the clicks, the layout managers and the interstitial ads. onActivityCreated
 * binds a view model built on the database's status DAO and re-splits the list each time its
 * LiveData changes. Changing the photo runs a storage-permission check and then a picker; the
 * result is shown with Glide and stored as a URI string in shared preferences, which
 * setupProfilePhoto reads back on the next view setup. Views are looked up through a cache that
 * onDestroyView empties.
 */
package com.elterel.whatsfake.calls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elterel.whatsfake.R;
import com.elterel.whatsfake.activity.NewStatusActivity;
import com.elterel.whatsfake.adapter.StatusListAdapter;
import com.elterel.whatsfake.base.BaseFragment;
import com.elterel.whatsfake.base.StatusViewModelFactory;
import com.elterel.whatsfake.extensions.PreferencesKt;
import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.entity.Status;
import com.elterel.whatsfake.time.Constants;
import com.elterel.whatsfake.viewmodel.StatusViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StatusFragment extends BaseFragment {

    /**
     * Shared entry point for creating the fragment; its class has a private constructor, so this
     * is the only factory instance.
     */
    public static final StatusFragmentFactory factory = new StatusFragmentFactory();

    /**
     * Replaced with a newly created, loading ad after each close, or whenever a show is attempted
     * before loading has finished.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned in setupProfilePhoto during setupViews; savePhotoPath writes through it when a
     * picker result arrives.
     */
    private SharedPreferences preferences;
    /**
     * Stays unset when the database is unavailable; in that case the host activity is finished
     * instead.
     */
    private StatusViewModel viewModel;
    private FakeChatDbManager dbManager;
    /**
     * Maps view ids to views of the current view hierarchy; it is created lazily and emptied when
     * the view is destroyed.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_status;
    }

    @Override
    public void setupViews() {
        // Base setup runs first. After it, ads start loading, both lists get vertical layout
        // managers and the saved photo is shown.
        super.setupViews();

        initAds();
        RecyclerView statusUnViewList = (RecyclerView) findCachedViewById(R.id.statusUnViewList);
        statusUnViewList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        RecyclerView statusViewList = (RecyclerView) findCachedViewById(R.id.statusViewList);
        statusViewList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Also assigns preferences, which savePhotoPath later writes through.
        setupProfilePhoto();
        // The photo itself and the edit layout both lead to the same permission-then-picker flow.
        findCachedViewById(R.id.changeMyPhotoStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });
        findCachedViewById(R.id.editMyStatusLyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });
        findCachedViewById(R.id.newStatusLyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new-status screen starts whether or not an ad was ready; an unready ad only
                // triggers a reload.
                showInterstitialAd();
                Intent intent = new Intent(getActivity(), NewStatusActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed; without clearing, a recreated view
        // would be served the old views.
        clearViews();
    }

    /**
     * Asks for read access to external storage through Dexter. A grant opens the image picker, and
     * a permanent denial offers the app settings screen instead.
     */
    private void requestStoragePermission() {
        Dexter.withContext(getActivity())
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken token
                    ) {
                        // The request continues without showing any rationale; the null check
                        // guards the token that Dexter passes in.
                        if (token != null) {
                            token.continuePermissionRequest();
                        }
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both checks run independently. With a single permission requested, at
                        // most one of them is true in a report, and a plain denial triggers
                        // neither.
                        if (report.areAllPermissionsGranted()) {
                            openImagePicker();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionSettingsDialog();
                        }
                    }

                }).withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // A Dexter error only produces a generic toast, and the picker is not
                        // opened.
                        Toast.makeText(getActivity(), getResources().getString(R.string.generalError), Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Reads the saved status photo URI and loads it into the user's photo view; if loading fails,
     * the avatar drawable is shown through the error fallback.
     */
    private void setupProfilePhoto() {
        preferences = getActivity().getSharedPreferences(Constants.PreferenceNames.getPreferencesName(), Context.MODE_PRIVATE);

        // This is the same key that ImagePathEditor writes in savePhotoPath.
        Uri path = Uri.parse(preferences.getString("my_status_image", ""));

        // The memory cache is skipped, so each load comes from the disk cache or the source
        // instead of reusing an in-memory bitmap.
        Glide.with(this)
                .load(path)
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into((android.widget.ImageView) findCachedViewById(R.id.imgStatusMyUserPhoto));
    }

    /**
     * Initializes the ads SDK and starts loading the first interstitial, so one may be ready by
     * the first new-status tap.
     */
    private void initAds() {
        MobileAds.initialize(getActivity());
        interstitialAd = createInterstitialAd();
        loadAd();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Replaces the current ad object instead of reusing it, then starts loading the new one.
     */
    private void reloadInterstitialAd() {
        interstitialAd = createInterstitialAd();
        loadAd();
    }

    /**
     * Builds an unloaded interstitial with the status-screen ad unit. Its close listener chains
     * the next reload, so after each shown ad another one begins loading.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd mInterstitialAd = new InterstitialAd(getActivity());
        Resources resources = getResources();
        mInterstitialAd.setAdUnitId(resources != null ? resources.getString(R.string.inter_ad_status_fragment) : null);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                reloadInterstitialAd();
            }
        });
        return mInterstitialAd;
    }

    /**
     * Shows only a fully loaded ad. Otherwise it starts a reload so a later call may find one
     * ready, and nothing is shown this time.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.d("intersital", "statusfragment");
        } else {
            reloadInterstitialAd();
        }
    }

    /**
     * Launches the picker with request code 102, which onActivityResult matches.
     */
    private void openImagePicker() {
        Intent intent;
        // From Lollipop on, ACTION_OPEN_DOCUMENT is used; document URIs from it are the kind whose
        // read grant takePersistableUriPermission can keep.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(
                    Intent.ACTION_GET_CONTENT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
        }

        // setType clears the data URI passed to the constructor, so the picker is chosen by the
        // image MIME type alone.
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 102 is handled; cancellations and other request
        // codes fall through.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {

            // Kept read access lets the saved address open again after a restart.
            if (data != null && data.getData() != null) {
                requireContext().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Shows the picked image at once in the same view that setupProfilePhoto fills, with
            // the avatar as the error fallback.
            Glide.with(this)
                    .load(data != null ? data.getData() : null)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into((android.widget.ImageView) findCachedViewById(R.id.imgStatusMyUserPhoto));

            // Stores the URI's string form so setupProfilePhoto can parse it back with Uri.parse
            // on the next view setup.
            savePhotoPath(String.valueOf(data != null ? data.getData() : null));
        }
    }

    /**
     * Writes through the applyEdit helper with an ImagePathEditor; any exception from the write is
     * caught and dropped, leaving the on-screen photo as it is.
     */
    private void savePhotoPath(String path) {
        try {
            PreferencesKt.applyEdit(preferences, new ImagePathEditor(path));
        } catch (Exception e) {
        }
    }

    /**
     * Shown after a permanent denial, when the system will no longer prompt. The positive button
     * closes the dialog and then opens this app's settings page; the negative one only closes it.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.apppermissions));
        builder.setMessage(getResources().getString(R.string.apppermissionsdesc));
        builder.setPositiveButton(getResources().getString(R.string.gosettings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton(
                getResources().getString(R.string.cancel),
                CancelDialogListener.cancelListener
        );
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Activity activity = getActivity();
        // Builds a package URI from the host activity's package name, so the details page opens
        // for this app.
        Uri uri = Uri.fromParts("package", activity != null ? activity.getPackageName() : null, null);
        intent.setData(uri);
        // Request code 101 has no branch in onActivityResult, so returning from settings does not
        // re-run the permission check.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null database leads to the else branch below, which finishes the host activity.
        dbManager = FakeChatDbManager.Companion.getDatabase(getActivity());

        if (dbManager != null) {
            // The factory injects the status DAO into the view model; scoping it to this fragment
            // keeps the same view model across configuration changes.
            viewModel = ViewModelProviders.of(
                    this,
                    new StatusViewModelFactory(dbManager.getStatusDao())
            ).get(StatusViewModel.class);

            // Both headers and both lists start hidden, so nothing shows until the first LiveData
            // value decides which sections have items.
            findCachedViewById(R.id.viewInfo).setVisibility(View.GONE);
            findCachedViewById(R.id.unviewInfo).setVisibility(View.GONE);

            findCachedViewById(R.id.statusUnViewList).setVisibility(View.GONE);
            findCachedViewById(R.id.statusViewList).setVisibility(View.GONE);

            // Observing with the view lifecycle owner stops updates when the view is destroyed, so
            // cached views are not touched after clearViews.
            viewModel.getStatusData().observe(getViewLifecycleOwner(), new Observer<List<Status>>() {
                @Override
                public void onChanged(List<Status> statusLiveData) {
                    // A null or empty list hides all four views.
                    if (statusLiveData != null && !statusLiveData.isEmpty()) {

                        // Two passes split the list by getViewed and keep the source order; for
                        // example, [A viewed, B not, C viewed] gives viewed [A, C] and unviewed
                        // [B].
                        List<Status> viewed = new ArrayList<>();
                        for (Status status : statusLiveData) {
                            if (status.getViewed()) {
                                viewed.add(status);
                            }
                        }
                        List<Status> unviewed = new ArrayList<>();
                        for (Status status : statusLiveData) {
                            if (!status.getViewed()) {
                                unviewed.add(status);
                            }
                        }

                        // A new adapter is built on every change instead of updating the old one;
                        // the section and its header are shown only while it has items.
                        if (!viewed.isEmpty()) {

                            StatusListAdapter viewAdapter =
                                    new StatusListAdapter(viewed, new StatusListAdapter.StatusItemClickListener() {
                                        @Override
                                        public void onStatusClick(Status status) {
                                            // Opens the same activity the new-status button uses,
                                            // but passes the tapped status as a Serializable extra
                                            // under select_status.
                                            Intent intent = new Intent(getActivity(), NewStatusActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("select_status", status);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }

                                    });

                            RecyclerView statusViewList = (RecyclerView) findCachedViewById(R.id.statusViewList);
                            statusViewList.setAdapter(viewAdapter);

                            statusViewList.setVisibility(View.VISIBLE);
                            findCachedViewById(R.id.viewInfo).setVisibility(View.VISIBLE);
                        } else {

                            findCachedViewById(R.id.statusViewList).setVisibility(View.GONE);
                            findCachedViewById(R.id.viewInfo).setVisibility(View.GONE);
                        }
                        // Mirrors the viewed branch for statuses not yet viewed, using the other
                        // list and header.
                        if (!unviewed.isEmpty()) {

                            StatusListAdapter unviewAdapter =
                                    new StatusListAdapter(unviewed, new StatusListAdapter.StatusItemClickListener() {
                                        @Override
                                        public void onStatusClick(Status status) {
                                            Intent intent = new Intent(getActivity(), NewStatusActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("select_status", status);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                            RecyclerView statusUnViewList = (RecyclerView) findCachedViewById(R.id.statusUnViewList);
                            statusUnViewList.setAdapter(unviewAdapter);

                            statusUnViewList.setVisibility(View.VISIBLE);
                            findCachedViewById(R.id.unviewInfo).setVisibility(View.VISIBLE);

                        } else {
                            findCachedViewById(R.id.statusUnViewList).setVisibility(View.GONE);
                            findCachedViewById(R.id.unviewInfo).setVisibility(View.GONE);
                        }

                    } else {

                        findCachedViewById(R.id.statusUnViewList).setVisibility(View.GONE);
                        findCachedViewById(R.id.statusViewList).setVisibility(View.GONE);

                        findCachedViewById(R.id.unviewInfo).setVisibility(View.GONE);
                        findCachedViewById(R.id.viewInfo).setVisibility(View.GONE);

                    }
                }
            });

        } else {
            // Without a database, the screen reports a generic error and closes the host activity
            // when one is attached.
            Toast.makeText(getActivity(), getResources().getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    // Looks a view up in the fragment's root once and caches it by id.
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A miss queries the root view. Before the view exists or after it is gone, null is
        // returned and nothing is cached.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // An id that is not found is stored as null, so it is looked up again on each call.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViews() {
        // Only empties the map; the map is kept for reuse by the next view hierarchy.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Each newInstance call returns a new fragment with no arguments.
     */
    public static final class StatusFragmentFactory {
        private StatusFragmentFactory() {
        }

        public final Fragment newInstance() {
            return new StatusFragment();
        }
    }
}
