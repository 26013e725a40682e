/*
 * Client built on BaseApiClient that declares two ApiSpec constants, each pairing a name with a
 * ClientFactory and a BasicEdge, and submits notification tasks. sendNotification fills an ApiCall
 * builder, copies it into a second ApiCall and passes that copy to execute.
 */
package app.core;

import android.content.Context;

public final class ApiClient extends BaseApiClient {

    public static final ApiSpec TELEMETRY_API =
            new ApiSpec("ClientTelemetry.API", new ClientFactory(3), new BasicEdge());

    public ApiTask sendNotification(TaskRequest task) {
        ApiCall builder = new ApiCall();

        FeatureSpec[] features = {Utils.DEFAULT_FEATURE};
        builder.listenerState = features;
        builder.registered = false;
        builder.callback = new Logger(27, task);

        // The copy takes the builder plus its feature array and registered flag, so those fields
        // must be set before this line.
        ApiCall registrationMethods = new ApiCall(
                builder, (FeatureSpec[]) builder.listenerState, builder.registered);

        return execute(registrationMethods);
    }

    public ApiClient(Context context, ApiSpec api, ClientConfig settings, ClientOptions options) {
        super(context, api, settings, options);
    }

    public static final ApiSpec NOTIFICATION_API =
            new ApiSpec("ClientNotification.API", new ClientFactory(2), new BasicEdge());
}
