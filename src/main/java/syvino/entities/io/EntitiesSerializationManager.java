/*
 * Builds one lazily created, shared Jackson ObjectMapper for the entity types and a lookup from
 * update keys to target types. The private constructor configures the mapper, registers Date and
 * UserState codecs plus value and key codecs for a fixed set of AbstractBaseEnum types, and fills
 * the update map. Callers reach it only through getInstance, which creates the instance under a
 * lock on first use. getObjectMapper and getTypeFromUpdateKey then read the state built once by
 * that constructor.
 */
package syvino.entities.io;

import android.util.Log;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import syvino.entities.api.ApiResultCode;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchType;
import syvino.entities.apps.AppSortOrder;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.apps.UserToAppRelationType;
import syvino.entities.attributes.AttributeDBType;
import syvino.entities.delivery.DeliverySourceType;
import syvino.entities.facts.CallToActionType;
import syvino.entities.live.LiveMessageConsumerType;
import syvino.entities.nlp.SentimentType;
import syvino.entities.players.AppListType;
import syvino.entities.recommendations.NeighborhoodSelectorType;
import syvino.entities.recommendations.explanations.ReasonType;
import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.entities.security.AuthProviderType;
import syvino.entities.social.LoginResultCode;
import syvino.entities.social.SocialNetworkType;
import syvino.entities.users.AvatarStatus;
import syvino.entities.users.UserState;
import syvino.framework.AbstractBaseEnum;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.AppCustomReferrerType;
import syvino.framework.io.EnumDeserializer;
import syvino.framework.io.EnumSerializer;
import syvino.framework.io.SerializationManager;
import syvino.framework.io.WCFDateDeserializer;
import syvino.framework.io.WCFDateSerializer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class EntitiesSerializationManager implements SerializationManager {
    /**
     * Lock object guarding the first creation of sInstance.
     */
    private static final Object SYNC_PROVIDER = new Object();
    private static EntitiesSerializationManager sInstance;
    private ObjectMapper mObjectMapper;
    /**
     * Maps an update key name to the type its payload should be read as; filled once during
     * construction.
     */
    private Map<String, TypeReference<?>> updateMap;

    private EntitiesSerializationManager() {
        // Any failure during setup is caught and logged at verbose level, and the instance is
        // still created, so its mapper may be missing the module or even be null.
        try {
            mObjectMapper = new ObjectMapper();
            // Unknown JSON properties are skipped instead of failing the whole read.
            mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // setup serialization module
            final SimpleModule entitiesModule = new SimpleModule("EntitiesModule", new Version(1, 0, 0, null, null, null));
            // Both setup helpers must run before registerModule, because the module's serializers
            // and deserializers are registered with the mapper at that call.
            setupCustomClassSerialization(entitiesModule);
            setupAllEnumSerialization(entitiesModule);
            setupUpdateSerialization();
            mObjectMapper.registerModule(entitiesModule);
        } catch (final Throwable t) {
            Log.v(LogManager.logTag, "Failed to initialize entities serialization manager.");
        }
    }

    /**
     * Double-checked creation: the unlocked check returns at once after the first call, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static EntitiesSerializationManager getInstance() {
        if (null != sInstance) {
            return sInstance;
        }

        synchronized (SYNC_PROVIDER) {
            if (null == sInstance) {
                sInstance = new EntitiesSerializationManager();
            }

            return sInstance;
        }
    }

    @Override
    public final ObjectMapper getObjectMapper() {
        // Reads the mapper through sInstance rather than this; since the constructor is private
        // and only getInstance creates an instance, both refer to the same object once getInstance
        // has returned.
        return EntitiesSerializationManager.sInstance.mObjectMapper;
    }

    private static void setupCustomClassSerialization(final SimpleModule module) {
        // Dates go through the WCF date codecs and UserState through the classes in this package,
        // replacing Jackson's default handling of both types.
        setupSerialization(module, Date.class, new WCFDateSerializer(), new WCFDateDeserializer());
        setupSerialization(module, UserState.class, new WCFUserStateSerializer(), new WCFUserStateDeserializer());
    }

    /**
     * Every enum listed here gets value and key codecs; an AbstractBaseEnum type not listed falls
     * back to Jackson's default enum handling.
     */
    private static void setupAllEnumSerialization(final SimpleModule module) {
        setupEnumSerialization(module, AppContentRating.class);
        setupEnumSerialization(module, ApiResultCode.class);
        setupEnumSerialization(module, AppCostType.class);
        setupEnumSerialization(module, AppCustomReferrerType.class);
        setupEnumSerialization(module, AppListType.class);
        setupEnumSerialization(module, AppSearchType.class);
        setupEnumSerialization(module, AppSortOrder.class);
        setupEnumSerialization(module, AppUserActionType.class);
        setupEnumSerialization(module, AttributeDBType.class);
        setupEnumSerialization(module, AuthProviderType.class);
        setupEnumSerialization(module, AvatarStatus.class);
        setupEnumSerialization(module, CallToActionType.class);
        setupEnumSerialization(module, DeliverySourceType.class);
        setupEnumSerialization(module, LiveMessageConsumerType.class);
        setupEnumSerialization(module, LoginResultCode.class);
        setupEnumSerialization(module, NeighborhoodSelectorType.class);
        setupEnumSerialization(module, ReasonType.class);
        setupEnumSerialization(module, SentimentType.class);
        setupEnumSerialization(module, SocialNetworkType.class);
        setupEnumSerialization(module, UserAppRelationSource.class);
        setupEnumSerialization(module, UserToAppRelationType.class);
    }

    /**
     * Registers the framework enum codec for values plus the JSON-text key codecs, so these enums
     * also work as map keys.
     */
    private static <T extends AbstractBaseEnum<?>> void setupEnumSerialization(final SimpleModule module, final Class<T> enumClass) {
        setupSerialization(module, enumClass, new EnumSerializer<T>(), new EnumDeserializer<T>(enumClass));
        module.addKeyDeserializer(enumClass, new EntitiesKeyDeserializer(enumClass));
        module.addKeySerializer(enumClass, new EntitiesKeySerializer());
    }

    /**
     * Raw codec types let one helper pair any serializer and deserializer with the class; a
     * mismatched pair would only show up when the mapper uses it.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static <T> void setupSerialization(final SimpleModule module, final Class<T> tClass,
            final JsonSerializer serializer, final JsonDeserializer deserializer) {
        module.addDeserializer(tClass, deserializer);
        module.addSerializer(tClass, serializer);
    }

    /**
     * The null check means a second call adds to the existing map instead of replacing it; an
     * existing key would be overwritten.
     */
    private void setupUpdateSerialization() {
        if (null == updateMap) {
            updateMap = new HashMap<String, TypeReference<?>>();
        }

        updateMap.put("predictionParameters", new TypeReference<PredictionParameters>() {
        });
    }

    @Override
    public final TypeReference<?> getTypeFromUpdateKey(final String key) {
        // Returns null for any key not registered, so currently every key except
        // predictionParameters yields null.
        return updateMap.containsKey(key) ? updateMap.get(key) : null;
    }
}
