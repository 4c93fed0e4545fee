// Stand-in for the Kiip SDK (reward service, not rebuilt): a reward to show.
package me.kiip.sdk;

public class Poptart {
}
