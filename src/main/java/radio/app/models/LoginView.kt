/*
 * An empty class with no members or behaviour of its own.
 */
package radio.app.models

class LoginView
