/*
 * Callback that takes a request context and two objects and returns one object.
 */
package callbacks;

import requests.RequestContext;

import common.BaseCallback;

public interface Combiner extends BaseCallback {

  Object combine(RequestContext requestContext, Object one, Object two);
}
