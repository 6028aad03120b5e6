package com;

/**
 * Marker for the classes and members that the engines and the host app reach by name, so that they
 * keep their names in a shrunk build.
 */
public interface IPublic {
}
