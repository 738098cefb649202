/*
 * Declares a final ListResponse subtype with no members of its own.
 */
package unnamed;

public final class DefaultApiResult extends ListResponse {
}
