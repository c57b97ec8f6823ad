package tech.fenmeria.ahtimeconfig;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
