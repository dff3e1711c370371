/*
 * An empty abstract extension of Component used as a shared supertype.
 */
package com.soldanor.map;

import com.soldanor.init.Component;

public abstract class AbstractStatusBase extends Component {
}
