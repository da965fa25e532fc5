/*
 * Immutable value object holding a service alert's header, description and link. Its equals and
 * hashCode both compare all three fields and accept nulls, so equal alerts collapse in hash sets
 * and maps.
 */
package com.evvaria.android.ui.stations.departure;

public class ServiceAlertMessageListItem {
    private final String headerText;
    private final String descriptionText;
    private final String url;

    public ServiceAlertMessageListItem(String headerText, String descriptionText, String url) {
        this.headerText = headerText;
        this.descriptionText = descriptionText;
        this.url = url;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((descriptionText == null) ? 0 : descriptionText.hashCode());
        result = prime * result + ((headerText == null) ? 0 : headerText.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The getClass() comparison means a subclass instance never equals this class. Two null
        // fields count as equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ServiceAlertMessageListItem other = (ServiceAlertMessageListItem) obj;
        if (descriptionText == null) {
            if (other.descriptionText != null)
                return false;
        } else if (!descriptionText.equals(other.descriptionText))
            return false;
        if (headerText == null) {
            if (other.headerText != null)
                return false;
        } else if (!headerText.equals(other.headerText))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }
}
