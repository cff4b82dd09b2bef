/*
 * Pairs the team space ID with a nested Member that wraps the joining user's ID, so the user ID
 * sits one level down rather than beside teamId.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for adding a member to a team space.
 */
public class TeamSpaceAddMemberRequest {

    private String teamId;
    private Member member;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    /**
     * The user who joins.
     */
    public static class Member {

        private String id;

        public Member() {
        }

        /**
         * Sets the ID in one step; the empty constructor above leaves it null until setId is
         * called.
         */
        public Member(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
