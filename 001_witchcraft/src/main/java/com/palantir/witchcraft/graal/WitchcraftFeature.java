/*
 * Groups the framework's native-image features into one. Listing them as required features makes
 * the image builder enable all nine whenever this feature is enabled, so turning on this one pulls
 * in the rest.
 */
package com.palantir.witchcraft.graal;

import java.util.List;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

@Platforms(Platform.HOSTED_ONLY.class)
final class WitchcraftFeature implements Feature {
    @Override
    public List<Class<? extends Feature>> getRequiredFeatures() {
        return List.of(
                AllResourcesFeature.class,
                CaffeineCacheFeature.class,
                DialogueFeature.class,
                FeignFeature.class,
                HibernateValidationFeature.class,
                JaxRsAnnotationsFeature.class,
                JerseyReflectionFeature.class,
                RuntimeReflectionRegistrationFeature.class,
                UndertowServerFeature.class);
    }
}
