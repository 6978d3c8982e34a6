package com.velnenex.monstertruck;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class StoreLinkClickListener implements DialogInterface.OnClickListener {

    final AlertDialogTask parent;

    StoreLinkClickListener(AlertDialogTask parent) {
        this.parent = parent;
    }

    /**
     * Every exception, including a fallback that also finds no handler, is caught and dropped, so
     * a tap that cannot be served does nothing.
     */
    public void onClick(DialogInterface arg0, int which) {
        try {
            // Only the positive button opens anything; any other button does nothing here.
            if (which == DialogInterface.BUTTON_POSITIVE)
                if (parent.link.isEmpty()) {
                    Uri uri2Open = Uri.parse("market://details?id=com.examplestudio.monstertruck");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri2Open);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        parent.activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        parent.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.examplestudio.monstertruck")));
                    }
                } else if (parent.link.contains("market://")) {
                    Uri uri2Open = Uri.parse(parent.link);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri2Open);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        parent.activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        String id = parent.link.replace("market://", "");
                        parent.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/" + id)));
                    }
                } else if (parent.link.contains("facebook")) {
                    // The link's own text is ignored here; only the word facebook selects this
                    // branch, and the URL comes from getFacebookUrl.
                    Uri uri2Open = Uri.parse(parent.activity.getFacebookUrl());
                    Intent viewIntent =new Intent("android.intent.action.VIEW", uri2Open);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    parent.activity.startActivity(viewIntent);
                } else if (parent.link.contains("instagram")) {
                    Uri uri2Open = Uri.parse(parent.link);
                    Intent openInstagramIntent = new Intent("android.intent.action.VIEW", uri2Open);
                    // Pinning the package makes startActivity throw ActivityNotFoundException when
                    // that app is absent, which triggers the unpinned retry below.
                    openInstagramIntent.setPackage("com.instagram.android");
                    try {
                        parent.activity.startActivity(openInstagramIntent);
                    } catch (ActivityNotFoundException e) {
                        parent.activity.startActivity(new Intent("android.intent.action.VIEW", uri2Open));
                    }
                } else {
                    parent.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(parent.link)));
                }
        } catch (Exception exception) {
        }
    }
}
