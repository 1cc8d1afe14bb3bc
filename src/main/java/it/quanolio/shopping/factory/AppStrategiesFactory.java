/*
 * Builds, once per process, the fixed set of strategies that configure this app: sign-in, bottom
 * navigation, map, parking, permissions, two push handlers, the consent dialog, profile settings
 * and the sign-in screen look. The instance is created when the class is first used, and each
 * getter returns the same object, so all screens share one set. The fields read the application
 * context as they are built. For that reason the class must not be touched before the
 * application's onCreate has stored that context.
 */
package it.quanolio.shopping.factory;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;

import it.quanolio.shopping.QuanolioApplication;
import it.quanolio.shopping.R;
import it.quanolio.shopping.factory.strategies.ConsentDialogStrategy;
import it.quanolio.shopping.factory.strategies.ProfileSettingsStrategy;
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy;
import it.quanolio.shopping.factory.strategies.auth.AuthStrategy;
import it.quanolio.shopping.factory.strategies.bottomnavigation.BottomNavigationStrategy;
import it.quanolio.shopping.factory.strategies.bottomnavigation.MapBottomNavigation;
import it.quanolio.shopping.factory.strategies.map.MapStrategy;
import it.quanolio.shopping.factory.strategies.parking.ParkingInfoStrategy;
import it.quanolio.shopping.factory.strategies.parking.ParkingStrategy;
import it.quanolio.shopping.factory.strategies.permission.PermissionStrategy;
import it.quanolio.shopping.factory.strategies.push.AgillicPush;
import it.quanolio.shopping.factory.strategies.push.NotificationStrategy;
import it.quanolio.shopping.factory.strategies.push.QuanolioPush;
import it.quanolio.shopping.factory.strategies.ui.SignInScreenConfig;
import it.quanolio.shopping.util.Permission;

import java.util.List;

/**
 * The composition root of the app's strategies. The static field and getter both exist because the
 * app's screens reach the one instance through either form.
 */
public class AppStrategiesFactory {
    /**
     * Static creation means the first access to the class builds every strategy below, including
     * reading the string resources for the push keys.
     */
    public static final AppStrategiesFactory instance = new AppStrategiesFactory();

    public static AppStrategiesFactory getInstance() {
        return instance;
    }

    /**
     * Instance fields are initialised in declaration order, so this context is set before the push
     * strategies below use it.
     */
    private final Context context = QuanolioApplication.appContext;
    private final AuthStrategy authStrategy = new AdAuthStrategy();
    private final BottomNavigationStrategy bottomNavigationStrategy = new MapBottomNavigation();
    private final MapStrategy mapStrategy = new MapStrategy();
    private final ParkingStrategy parkingStrategy = new ParkingInfoStrategy(R.string.parking, R.string.parking_empty);
    /**
     * Asks for the notification permission as optional, with both of its extra arguments null.
     */
    private final PermissionStrategy permissionStrategy = new PermissionStrategy(true,
            List.of(new Permission.Optional(Manifest.permission.POST_NOTIFICATIONS, null, null)));
    // The first strategy that claims a push handles it, so Agillic, which claims every push, comes last.
    private final List<NotificationStrategy> pushStrategies = List.of(new QuanolioPush(), new AgillicPush(
            context.getString(R.string.agillic_api_key), context.getString(R.string.agillic_api_secret),
            context.getString(R.string.agillic_solution_id)));
    /**
     * Privacy consent needs an explicit checkbox tick, third-party data sharing is opt-in, and the
     * newsletter choice is disabled. Java calls the factory through Companion.get because it lives
     * on the Kotlin companion.
     */
    private final ConsentDialogStrategy consentDialogStrategy = ConsentDialogStrategy.Companion.get(
            new ConsentDialogStrategy.ExplicitAccept.Enabled(R.string.privacy_accept_checkbox),
            new ConsentDialogStrategy.DataSharing.OptIn(R.string.allow_third_party_button),
            ConsentDialogStrategy.Newsletter.Disabled.INSTANCE);
    private final ProfileSettingsStrategy profileSettingsStrategy = new ProfileSettingsStrategy(false, true);
    /**
     * Plain text, status bar icons and action text are white, and the email button shows black
     * text on its drawable background.
     */
    private final SignInScreenConfig signInScreenConfig = new SignInScreenConfig(R.drawable.sign_in_background,
            Color.WHITE, Color.WHITE, Color.WHITE,
            new SignInScreenConfig.ButtonConfig(R.drawable.email_button_background, Color.BLACK));

    public AuthStrategy getAuthStrategy() {
        return authStrategy;
    }

    public BottomNavigationStrategy getBottomNavigationStrategy() {
        return bottomNavigationStrategy;
    }

    public MapStrategy getMapStrategy() {
        return mapStrategy;
    }

    public ParkingStrategy getParkingStrategy() {
        return parkingStrategy;
    }

    public PermissionStrategy getPermissionStrategy() {
        return permissionStrategy;
    }

    public List<NotificationStrategy> getPushStrategies() {
        return pushStrategies;
    }

    public ConsentDialogStrategy getConsentDialogStrategy() {
        return consentDialogStrategy;
    }

    public ProfileSettingsStrategy getProfileSettingsStrategy() {
        return profileSettingsStrategy;
    }

    public SignInScreenConfig getSignInScreenConfig() {
        return signInScreenConfig;
    }
}
