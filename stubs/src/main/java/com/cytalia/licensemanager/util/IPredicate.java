// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager.util;

public interface IPredicate<T> {
    boolean test(T item);
}
