/*
 * Contract for a result object that exposes its items as a typed list.
 */
package com.core.list;

import java.util.List;

public interface ApiResult<T> {
	List<T> getData();
}
