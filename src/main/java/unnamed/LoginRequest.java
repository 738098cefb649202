package unnamed;

/**
 * Logs an existing user in. The reply carries the same values as an account creation, so only the
 * path and the password sent with the user name differ.
 */
public final class LoginRequest extends CreateAccountRequest {
    public String password;

    public LoginRequest(ResultListener listener) {
        super(listener);
        this.path = "login";
    }

    /**
     * password must be set before execute, like username.
     */
    public final String buildBody() {
        return super.buildBody() + "&password=" + TextUtil.urlEncode(password);
    }
}
