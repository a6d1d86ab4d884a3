package my.com.elnefen.SSMobileUtilEngine.parser;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

public final class GsonExtensionUtil {

	private GsonExtensionUtil() {
	}

	/**
	 * A Gson that writes no @GsonExclusionDeserializer field and reads no @GsonExclusionSerializer
	 * field.
	 */
	public static Gson createExtendedGsonBuilder() {
		return new GsonBuilder()
				.addSerializationExclusionStrategy(skipFieldsWith(GsonExclusionDeserializer.class))
				.addDeserializationExclusionStrategy(skipFieldsWith(GsonExclusionSerializer.class))
				.create();
	}

	private static ExclusionStrategy skipFieldsWith(final Class<? extends Annotation> annotation) {
		return new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getAnnotation(annotation) != null;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		};
	}
}
