package modifier;

/**
 * Stand-in for the scale modifier of the Leonids particle-system library, which no registry
 * serves here. The stand-in particle system (ParticleEmitter) draws nothing, so it is not applied.
 */
public class ParticleScaleModifier {

    public ParticleScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
    }
}
