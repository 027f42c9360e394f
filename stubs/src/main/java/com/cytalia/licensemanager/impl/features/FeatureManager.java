// Stand-in for the maker's licensing library (see README): the product feature list,
// read from product-features.txt (id|version|description|flags|synthetic members).
package com.cytalia.licensemanager.impl.features;

import com.cytalia.licensemanager.models.LicenseFeature;
import com.cytalia.licensemanager.models.PdFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureManager {
    private final List<PdFeature> features = new ArrayList<>();
    private final List<Integer> addins = new ArrayList<>();
    private final Map<Integer, List<Integer>> synthetic = new HashMap<>();

    public FeatureManager() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                FeatureManager.class.getResourceAsStream("/product-features.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                List<String> flags = Arrays.asList(fields[3].split(" "));
                PdFeature feature = new PdFeature(Integer.parseInt(fields[0]), fields[1], fields[2],
                        flags.contains("concurrent"), flags.contains("explicit"));
                features.add(feature);
                if (flags.contains("addin") && feature.isConcurrent() && feature.isExplicit()) {
                    addins.add(feature.getId());
                }
                if (!fields[4].isEmpty()) {
                    List<Integer> members = new ArrayList<>();
                    for (String member : fields[4].split(" ")) {
                        members.add(Integer.parseInt(member));
                    }
                    synthetic.put(feature.getId(), members);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<PdFeature> getProductFeatures() {
        return features;
    }

    public boolean isSyntheticFeature(int id) {
        return synthetic.containsKey(id);
    }

    public List<Integer> getLicensesIdFromSyntheticFeature(int id) {
        return synthetic.get(id);
    }

    public Collection<Integer> getAddinsConcurrentExplicitFeaturesIds() {
        return addins;
    }

    /// The synthetic features all of whose members are among the given ones
    public List<LicenseFeature> getAvailableSyntheticFeatures(List<LicenseFeature> available) {
        List<Integer> ids = new ArrayList<>();
        for (LicenseFeature feature : available) {
            ids.add(feature.getId());
        }
        List<LicenseFeature> result = new ArrayList<>();
        for (PdFeature feature : features) {
            if (isSyntheticFeature(feature.getId()) && ids.containsAll(synthetic.get(feature.getId()))) {
                result.add(feature);
            }
        }
        return result;
    }
}
