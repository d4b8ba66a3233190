/*
 * Holds a flat catalogue of string constants that name kinds of event, each written as three
 * numbers joined by dashes. The first number is the tone (0 positive, 1 negative, 2 neutral). The
 * second picks a group within that tone, and the third picks an event within the group; 0 stands
 * for the group itself, and "0-0" after the tone stands for the tone as a whole. The object has no
 * state and no methods, only these values. Because every member is a const val, its value is
 * inlined into calling code at compile time.
 */
package com.evtavio.sdk.data.models

/**
 * The suppression only silences the IDE hint that these members could be private; they are public,
 * so any code can reference them.
 */
@Suppress("MemberVisibilityCanBePrivate")
object Amid {

    /**
     * Tone-level codes end in "0-0". Changing a value here changes the identifier everywhere, but
     * since const values are inlined, callers compiled against the old value keep it until they
     * are rebuilt.
     */
    const val Positive = "0-0-0"
    /**
     * Group 1 of the positive tone: the group's own code ends in 0 and its events count up from 1,
     * here to 9.
     */
    const val Positive_Achievement = "0-1-0"
    const val Positive_Achievement_LevelCompleted = "0-1-1"
    const val Positive_Achievement_ChallengeCompleted = "0-1-2"
    const val Positive_Achievement_CollectionCompleted = "0-1-3"
    const val Positive_Achievement_MasteryAchieved = "0-1-4"
    const val Positive_Achievement_CourseCompleted = "0-1-5"
    const val Positive_Achievement_SkillMastered = "0-1-6"
    const val Positive_Achievement_CertificateEarned = "0-1-7"
    const val Positive_Achievement_HighScore = "0-1-8"
    const val Positive_Achievement_WorldRecord = "0-1-9"
    /**
     * Group 2, prize awards, also uses third numbers 1 to 9.
     */
    const val Positive_PrizeAwarded = "0-2-0"
    const val Positive_PrizeAwarded_CurrencyAwarded = "0-2-1"
    const val Positive_PrizeAwarded_PremiumCurrencyAwarded = "0-2-2"
    const val Positive_PrizeAwarded_ItemAwarded = "0-2-3"
    const val Positive_PrizeAwarded_CosmeticItemAwarded = "0-2-4"
    const val Positive_PrizeAwarded_CharacterUnlocked = "0-2-5"
    const val Positive_PrizeAwarded_VehicleUnlocked = "0-2-6"
    const val Positive_PrizeAwarded_BattlePassReward = "0-2-7"
    const val Positive_PrizeAwarded_DailyReward = "0-2-8"
    const val Positive_PrizeAwarded_MilestoneReward = "0-2-9"
    /**
     * Group 3, wins. The third number restarts at 1 in each group, so "0-3-1" and "0-1-1" are
     * unrelated events.
     */
    const val Positive_Win = "0-3-0"
    const val Positive_Win_MatchWon = "0-3-1"
    const val Positive_Win_TournamentWon = "0-3-2"
    const val Positive_Win_BossDefeated = "0-3-3"
    const val Positive_Win_PerfectScore = "0-3-4"
    const val Positive_Win_SpeedrunRecord = "0-3-5"
    const val Positive_Win_SeasonCompleted = "0-3-6"
    const val Positive_Win_CampaignCompleted = "0-3-7"
    const val Positive_Win_CompetitionWon = "0-3-8"
    const val Positive_Win_QuestCompleted = "0-3-9"
    /**
     * Group 4. A new constant should take the next unused third number in its group, because two
     * names sharing one value could not be told apart from the string alone.
     */
    const val Positive_TaskCompleted = "0-4-0"
    const val Positive_TaskCompleted_GoalAchieved = "0-4-1"
    const val Positive_TaskCompleted_ReminderCompleted = "0-4-2"
    const val Positive_TaskCompleted_MissionAccomplished = "0-4-3"
    const val Positive_TaskCompleted_TutorialCompleted = "0-4-4"
    const val Positive_TaskCompleted_WorkoutFinished = "0-4-5"
    const val Positive_TaskCompleted_LearningMilestone = "0-4-6"
    const val Positive_TaskCompleted_GoalStreak = "0-4-7"
    const val Positive_TaskCompleted_ExerciseCompleted = "0-4-8"
    const val Positive_TaskCompleted_MeditationFinished = "0-4-9"
    /**
     * Group 5, progress, runs from "0-5-1" to "0-5-9".
     */
    const val Positive_ProgressMade = "0-5-0"
    const val Positive_ProgressMade_LevelUp = "0-5-1"
    const val Positive_ProgressMade_SkillIncreased = "0-5-2"
    const val Positive_ProgressMade_NewAreaUnlocked = "0-5-3"
    const val Positive_ProgressMade_CharacterEvolution = "0-5-4"
    const val Positive_ProgressMade_BaseUpgraded = "0-5-5"
    const val Positive_ProgressMade_EquipmentEnhanced = "0-5-6"
    const val Positive_ProgressMade_AbilityLearned = "0-5-7"
    const val Positive_ProgressMade_ResourceMilestone = "0-5-8"
    const val Positive_ProgressMade_PersonalBest = "0-5-9"
    /**
     * Group 6 stops at 8 events, so groups are not padded out to a fixed count.
     */
    const val Positive_Social = "0-6-0"
    const val Positive_Social_FriendRequestAccepted = "0-6-1"
    const val Positive_Social_TeamFormed = "0-6-2"
    const val Positive_Social_GuildCreated = "0-6-3"
    const val Positive_Social_ContentShared = "0-6-4"
    const val Positive_Social_CommunityMilestone = "0-6-5"
    const val Positive_Social_CollaborationSuccess = "0-6-6"
    const val Positive_Social_FriendMessageReceived = "0-6-7"
    const val Positive_Social_EventAnnouncement = "0-6-8"
    /**
     * Group 7 holds four events. Its PlaylistCreated is "0-7-4", a different code from the neutral
     * media PlaylistCreated "2-5-11", so matching on the last part of the name alone would mix
     * them.
     */
    const val Positive_ContentCreation = "0-7-0"
    const val Positive_ContentCreation_PostPublished = "0-7-1"
    const val Positive_ContentCreation_MediaUploaded = "0-7-2"
    const val Positive_ContentCreation_StoryPosted = "0-7-3"
    const val Positive_ContentCreation_PlaylistCreated = "0-7-4"
    /**
     * Group 8, financial events, ends at "0-8-7" and closes the positive tone.
     */
    const val Positive_Financial = "0-8-0"
    const val Positive_Financial_PaymentReceived = "0-8-1"
    const val Positive_Financial_SaleCompleted = "0-8-2"
    const val Positive_Financial_FundraisingGoalMet = "0-8-3"
    const val Positive_Financial_BudgetTargetMet = "0-8-4"
    const val Positive_Financial_SubscriptionRenewed = "0-8-5"
    const val Positive_Financial_ProfitMilestone = "0-8-6"
    const val Positive_Financial_SavingsGoalMet = "0-8-7"

    /** ---------------- Negative ---------------- **/
    const val Negative = "1-0-0"
    /**
     * Negative codes start with 1. Group 1, losses, runs from "1-1-1" to "1-1-9".
     */
    const val Negative_Loss = "1-1-0"
    const val Negative_Loss_LevelFailed = "1-1-1"
    const val Negative_Loss_GameOver = "1-1-2"
    const val Negative_Loss_MatchLost = "1-1-3"
    const val Negative_Loss_TournamentElimination = "1-1-4"
    const val Negative_Loss_BossFightFailed = "1-1-5"
    const val Negative_Loss_TimeOut = "1-1-6"
    const val Negative_Loss_ResourceDepleted = "1-1-7"
    const val Negative_Loss_TeamEliminated = "1-1-8"
    const val Negative_Loss_PenaltyReceived = "1-1-9"
    /**
     * Group 2 of the negative tone, missed objectives, has six events.
     */
    const val Negative_MissedObjective = "1-2-0"
    const val Negative_MissedObjective_StreakLost = "1-2-1"
    const val Negative_MissedObjective_TargetMissed = "1-2-2"
    const val Negative_MissedObjective_QuestFailed = "1-2-3"
    const val Negative_MissedObjective_ChallengeFailed = "1-2-4"
    const val Negative_MissedObjective_DeadlineMissed = "1-2-5"
    const val Negative_MissedObjective_GoalAbandoned = "1-2-6"
    /**
     * Group 3, setbacks, runs from "1-3-1" to "1-3-6".
     */
    const val Negative_Setback = "1-3-0"
    const val Negative_Setback_ItemLost = "1-3-1"
    const val Negative_Setback_CurrencyLost = "1-3-2"
    const val Negative_Setback_ProgressReset = "1-3-3"
    const val Negative_Setback_RankDecreased = "1-3-4"
    const val Negative_Setback_CharacterDeath = "1-3-5"
    const val Negative_Setback_EquipmentBroken = "1-3-6"
    /**
     * Negative_Social shares its group name with Positive_Social but not its code: "1-4-0" against
     * "0-6-0", since the first two numbers differ. It has a single event, "1-4-1".
     */
    const val Negative_Social = "1-4-0"
    const val Negative_Social_TeamDisbanded = "1-4-1"

    /** ---------------- Neutral ---------------- **/
    const val Neutral = "2-0-0"
    /**
     * Neutral codes start with 2. Group 1 covers state changes, "2-1-1" to "2-1-5".
     */
    const val Neutral_StateChange = "2-1-0"
    const val Neutral_StateChange_GameStarted = "2-1-1"
    const val Neutral_StateChange_GamePaused = "2-1-2"
    const val Neutral_StateChange_GameResumed = "2-1-3"
    const val Neutral_StateChange_SettingsChanged = "2-1-4"
    const val Neutral_StateChange_ProfileUpdated = "2-1-5"
    /**
     * Group 2, content events, runs to "2-2-8".
     */
    const val Neutral_Content = "2-2-0"
    const val Neutral_Content_PostViewed = "2-2-1"
    const val Neutral_Content_MediaPlayed = "2-2-2"
    const val Neutral_Content_StoryViewed = "2-2-3"
    const val Neutral_Content_CommentAdded = "2-2-4"
    const val Neutral_Content_RatingGiven = "2-2-5"
    const val Neutral_Content_ContentSaved = "2-2-6"
    const val Neutral_Content_ShareInitiated = "2-2-7"
    const val Neutral_Content_SearchPerformed = "2-2-8"
    /**
     * Group 3, scheduling, runs to "2-3-6".
     */
    const val Neutral_Scheduling = "2-3-0"
    const val Neutral_Scheduling_EventCreated = "2-3-1"
    const val Neutral_Scheduling_ReminderSet = "2-3-2"
    const val Neutral_Scheduling_CalendarUpdated = "2-3-3"
    const val Neutral_Scheduling_AppointmentMade = "2-3-4"
    const val Neutral_Scheduling_TaskScheduled = "2-3-5"
    const val Neutral_Scheduling_AlertCreated = "2-3-6"
    /**
     * Group 4, e-commerce, runs from "2-4-1" to "2-4-7".
     */
    const val Neutral_ECommerce  = "2-4-0"
    const val Neutral_ECommerce_CartUpdated = "2-4-1"
    const val Neutral_ECommerce_WishlistChanged = "2-4-2"
    const val Neutral_ECommerce_ProductViewed = "2-4-3"
    const val Neutral_ECommerce_PriceChecked = "2-4-4"
    const val Neutral_ECommerce_ShippingSelected = "2-4-5"
    const val Neutral_ECommerce_PaymentMethod = "2-4-6"
    const val Neutral_ECommerce_ReviewSubmitted = "2-4-7"
    /**
     * Group 5 is the only group whose third number goes past 9 and takes two digits. Splitting a
     * code on its dashes handles both widths, while reading fixed character positions would not.
     */
    const val Neutral_Media = "2-5-0"
    const val Neutral_Media_TrackStarted = "2-5-1"
    const val Neutral_Media_TrackCompleted = "2-5-2"
    const val Neutral_Media_PodcastEpisodePlaying = "2-5-3"
    const val Neutral_Media_VideoStarted = "2-5-4"
    const val Neutral_Media_LivestreamJoined = "2-5-5"
    const val Neutral_Media_RadioStationChanged = "2-5-6"
    const val Neutral_Media_PlaylistStarted = "2-5-7"
    const val Neutral_Media_QueueUpdated = "2-5-8"
    const val Neutral_Media_NewReleaseFound = "2-5-9"
    /**
     * From here each third number has two digits, so compared as plain text "2-5-10" sorts before
     * "2-5-2". Comparing the numbers parsed from each part keeps the intended order.
     */
    const val Neutral_Media_AddedToLibrary = "2-5-10"
    const val Neutral_Media_PlaylistCreated = "2-5-11"
    const val Neutral_Media_QueueAdded = "2-5-12"
    const val Neutral_Media_FavoriteMarked = "2-5-13"
    /**
     * "2-5-14" is the highest code in the neutral tone.
     */
    const val Neutral_Media_PlaylistShared = "2-5-14"
}
