/*
 * Copies a provider list into a new list presized to the source, putting each element's clone()
 * result in place of the original, so changes to the copy's list structure leave the source list
 * untouched.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import java.util.ArrayList;
import java.util.List;

public class BluePostBoxSdkUtils {

    public static List<Provider> getProvidersListClone(List<Provider> providersList) {
        List<Provider> clonedProvidersList = new ArrayList<>(providersList.size());
        for (Provider provider : providersList) {
            clonedProvidersList.add(provider.clone());
        }

        return clonedProvidersList;
    }

}
