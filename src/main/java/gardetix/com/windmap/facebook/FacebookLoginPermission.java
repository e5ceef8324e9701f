package gardetix.com.windmap.facebook;

/**
 * Facebook permissions by their Graph names: the read ones the login button asks for, and
 * PUBLISH_ACTIONS, which onLoginStateChanged watches.
 */
public enum FacebookLoginPermission {
    PUBLIC_PROFILE("public_profile"), EMAIL("email"), PUBLISH_ACTIONS("publish_actions");

    private final String name;

    FacebookLoginPermission(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
