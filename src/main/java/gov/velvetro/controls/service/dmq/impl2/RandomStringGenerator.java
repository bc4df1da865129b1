package gov.velvetro.controls.service.dmq.impl2;

/**
 * The generator of the impl package, under the name this package uses.
 */
public class RandomStringGenerator extends gov.velvetro.controls.service.dmq.impl.RandomStringGenerator {
}
