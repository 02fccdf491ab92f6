/*
 * Sends analytics events for content items through AnalyticsLogger, using the same five parameters
 * for two item models: the content library item and the home page card. The resource type is the
 * provider name if there is one, else the file extension in upper case, else "Website". For
 * example, an item with no provider and the extension "pdf" records "PDF".
 */
package core.schoox.utils;

import android.os.Bundle;

import core.schoox.content_library.ContentItem2;
import core.schoox.home_page.model.ContentItem;

public class AnalyticsLogger2 {
    public static void trackAssetEvent(String event, ContentItem2 item, String perspective) {
        Bundle params = new Bundle();
        String resourceType;
        // Here the presence of the provider name decides the choice, and the provider name is
        // what gets recorded.
        if (item.getProviderName() != null)
            resourceType = item.getProviderName();
        else if (item.getFileExtension() != null)
            resourceType = item.getFileExtension().toUpperCase();
        else
            resourceType = "Website";

        params.putString("asset_name", item.getTitle());
        // The item id and the author id are both logged as strings.
        params.putString("asset_id", String.valueOf(item.getItemId()));
        params.putString("content_category", perspective);
        params.putString("resource_type", resourceType);
        params.putString("asset_author", String.valueOf(item.getUserId()));

        AnalyticsLogger.logEvent(event, params);
    }

    public static void trackCardEvent(String event, ContentItem item, String perspective) {
        Bundle params = new Bundle();
        String resourceType;
        // Same order of choice as trackAssetEvent, but read from the card's provider field.
        if (item.getProvider() != null)
            resourceType = item.getProvider();
        else if (item.getFileExtension() != null)
            resourceType = item.getFileExtension().toUpperCase();
        else
            resourceType = "Website";

        params.putString("asset_name", item.getTitle());
        params.putString("asset_id", String.valueOf(item.getId()));
        params.putString("content_category", perspective);
        params.putString("resource_type", resourceType);
        // getUser() must not be null, or this throws.
        params.putString("asset_author", String.valueOf(item.getUser().getId()));

        AnalyticsLogger.logEvent(event, params);
    }
}
