/*
 * Holds the text, icons and layout resources for one custom notification, and turns the image
 * fields into RemoteViews for the expanded and collapsed layouts. The constructor fills defaults
 * from the app resources. A caller then overrides fields through the setters and reads them back
 * through the getters, generateBigView or generateSmallView. A tracking name and species are
 * carried alongside the content.
 */
package app.notif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import app.resources.DrawableResources;
import app.resources.IdResources;
import app.resources.IntegerResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

public class NotifContent {
    /**
     * Defaults to the shared notification title. message has no default and stays null until
     * setMessage is called.
     */
    public String title;
    public String message;
    public Bitmap largeIcon;

    public int notifType;

    public int iconResource;
    public int smallIconResource;

    /**
     * background, iconResource and both text images have no default and stay 0 until their setters
     * run. The generate methods pass them to the image views unchanged.
     */
    public int smallTextImage;
    public int largeTextImage;
    public int background;
    public int ctaIcon;
    public int bigViewResource;
    public int smallViewResource;

    public Context context;
    public Resources resources;

    public String notifTrackingName;
    /**
     * Starts empty, while notifTrackingName starts null, so the two getters return different kinds
     * of value when neither setter has run.
     */
    public String notifTrackingSpecies = "";

    public NotifContent(Context context) {
        super();

        this.context = context;
        resources = context.getResources();

        title = context.getResources().getString(StringResources.NOTIF_TITLE);
        // The large icon is decoded into a Bitmap here, once per instance, from the shared
        // drawable.
        largeIcon = BitmapFactory.decodeResource(resources, DrawableResources.NOTIF_LARGE_ICON);
        smallIconResource = IntegerResources.NOTIF_SMALL_ICON;
        ctaIcon = DrawableResources.NOTIF_CTA_ICON;

        bigViewResource = LayoutResources.NOTIF_BIG_VIEW;
        smallViewResource = LayoutResources.NOTIF_SMALL_VIEW;
        // On API 31 (VERSION_CODES.S) and later, the collapsed view uses its own layout. A later
        // setSmallViewResource call still overrides this choice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            smallViewResource = LayoutResources.NOTIF_SMALL_VIEW_V31;
        }
    }

    /**
     * Builds a fresh RemoteViews from the current field values on each call, so setters called
     * afterwards do not change views already built. The big layout uses largeTextImage, while
     * generateSmallView uses smallTextImage with the same background, icon and CTA.
     */
    public RemoteViews generateBigView() {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), bigViewResource);

        remoteView.setImageViewResource(IdResources.BIG_BACKGROUND, background);
        remoteView.setImageViewResource(IdResources.BIG_ICON, iconResource);
        remoteView.setImageViewResource(IdResources.BIG_TEXT_IMAGE, largeTextImage);
        remoteView.setImageViewResource(IdResources.BIG_CTA_ICON, ctaIcon);

        return remoteView;
    }

    public RemoteViews generateSmallView() {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), smallViewResource);

        remoteView.setImageViewResource(IdResources.SMALL_BACKGROUND, background);
        remoteView.setImageViewResource(IdResources.SMALL_ICON, iconResource);
        remoteView.setImageViewResource(IdResources.SMALL_TEXT_IMAGE, smallTextImage);
        remoteView.setImageViewResource(IdResources.SMALL_CTA_ICON, ctaIcon);

        return remoteView;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public String getMessage() {
        return message;
    }

    public String getNotifTrackingName() {
        return notifTrackingName;
    }

    public String getNotifTrackingSpecies() {
        return notifTrackingSpecies;
    }

    public int getNotifType() {
        return notifType;
    }

    public int getSmallIconResource() {
        return smallIconResource;
    }

    public String getTitle() {
        return title;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setBigViewResource(int bigViewResource) {
        this.bigViewResource = bigViewResource;
    }

    public void setCTAIcon(int ctaIcon) {
        this.ctaIcon = ctaIcon;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setLargeIcon(int largeIconRes) {
        // Decodes the resource immediately and replaces whatever Bitmap was held. Both
        // setLargeIcon overloads write the same field.
        this.largeIcon = BitmapFactory.decodeResource(resources, largeIconRes);
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setLargeTextImage(int largeTextImage) {
        this.largeTextImage = largeTextImage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotifTrackingName(String notifTrackingName) {
        this.notifTrackingName = notifTrackingName;
    }

    public void setNotifTrackingSpecies(String notifTrackingSpecies) {
        this.notifTrackingSpecies = notifTrackingSpecies;
    }

    public void setNotifType(int notifType) {
        this.notifType = notifType;
    }

    public void setSmallIconResource(int smallIconResource) {
        this.smallIconResource = smallIconResource;
    }

    public void setSmallTextImage(int smallTextImage) {
        this.smallTextImage = smallTextImage;
    }

    public void setSmallViewResource(int smallViewResource) {
        this.smallViewResource = smallViewResource;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
