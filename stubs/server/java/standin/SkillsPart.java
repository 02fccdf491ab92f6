package standin;

/**
 * Stand-in for the platform's server, part "skills": the requests of that part's screens. Data: data/skills.json.
 */
final class SkillsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
