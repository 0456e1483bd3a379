/*
 * Builds the app list for the per-app access control screen and routes that screen's interactions
 * back to AccessControlPackageActivity. subscribe is the body of an RxJava Single: it scans
 * installed packages, keeps non-system apps that request INTERNET, wraps each one as an ItemBean,
 * sorts them by label and emits the list. accept receives the list, stores it as the activity's
 * full item list and shows only the items matching the current search text. Item clicks toggle
 * selection in place, and back navigation hands the selection to returnSelectedPackages.
 */
package com.calvenia.vpn.ui;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.github.kr328.clash.common.compat.AppKt;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AccessControlLoader
        implements SingleOnSubscribe<List<AccessControlPackageActivity.ItemBean>>,
        OnItemClickListener, CommonNavView.Listener,
        Consumer<List<AccessControlPackageActivity.ItemBean>> {

    public final AccessControlPackageActivity activity;

    public AccessControlLoader(final AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNavBack() {
        this.activity.returnSelectedPackages();
    }

    @Override
    public final void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
        // Flips the flag on the ItemBean itself and rebinds only that row instead of the whole
        // list.
        this.activity.adapter.getData().get(position).selected = !this.activity.adapter.getData().get(position).selected;
        adapter.notifyItemChanged(position);
    }

    @Override
    public final void subscribe(final SingleEmitter<List<AccessControlPackageActivity.ItemBean>> emitter) {
        final List<PackageInfo> packages = new ArrayList<>();

        final PackageManager pm = this.activity.getPackageManager();

        // GET_PERMISSIONS is needed so that requestedPermissions is filled in for the INTERNET
        // check below.
        for (final PackageInfo i : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // Skips this app so it never appears in its own list.
            if (i.packageName.equals(this.activity.getPackageName())) {
                continue;
            }

            boolean isInternet = false;
            // requestedPermissions is null for a package that requests no permissions.
            if (i.requestedPermissions != null) {
                for (final String permission : i.requestedPermissions) {
                    if (permission.equals(Manifest.permission.INTERNET)) {
                        isInternet = true;
                        break;
                    }
                }
            }

            if (isInternet || i.packageName.equals("android")) {
                // Packages with FLAG_SYSTEM set are left out even when they passed the check
                // above.
                if ((i.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(i);
                }
            }
        }

        final List<AccessControlPackageActivity.ItemBean> itemList = new ArrayList<>();
        final Set<String> accessControlPackages = this.activity.serviceStore.b();

        for (PackageInfo packageInfo : packages) {
            // An app is preselected when its package name is in the set read from serviceStore.
            itemList.add(new AccessControlPackageActivity.ItemBean(
                    packageInfo.packageName,
                    packageInfo.applicationInfo.loadLabel(pm).toString(),
                    AppKt.a(packageInfo.applicationInfo.loadIcon(pm)),
                    accessControlPackages.contains(packageInfo.packageName)
            ));
        }

        Collections.sort(itemList, new ItemBeanLabelComparator());

        emitter.onSuccess(itemList);
    }

    @Override
    public void accept(final List<AccessControlPackageActivity.ItemBean> itemBeans) {
        this.activity.items = itemBeans;
        // Filters by the text already in the search box, so a query typed before loading finished
        // still applies. setDiffNewData then updates only the rows that changed.
        this.activity.adapter.setDiffNewData(this.activity.filterItems(this.activity.searchInput.getText().toString()));
    }
}
