/*
 * Tells seat licensing apart from concurrent, for example when choosing which available licenses
 * to fetch.
 */
package com.cytalia.uft.license;

enum LicenseMode
{
    Seat,
    Concurrent
}
