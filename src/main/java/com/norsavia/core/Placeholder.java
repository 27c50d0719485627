package com.norsavia.core;

/**
 * Empty package-private class with no members.
 */
class Placeholder {
}
