package unnamed;

public final class UntagUserRequest
extends TagUserTask {
    public UntagUserRequest(ResultListener resultListener, ResultItem resultItem, String string2, String string3) {
        super(resultListener, resultItem, string2, string3);
        this.path = "untaguser";
    }
}
