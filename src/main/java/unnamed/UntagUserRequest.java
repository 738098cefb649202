/*
 * A TagUserTask built with the same arguments, whose path is then replaced with untaguser.
 */
package unnamed;

public final class UntagUserRequest
extends TagUserTask {
    public UntagUserRequest(ResultListener listener, ResultItem friend, String relation, String namespace) {
        super(listener, friend, relation, namespace);
        this.path = "untaguser";
    }
}
