package syvino.entities.quizzes;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.users.UserSet;

/**
 * Quiz Result class.
 */
public class QuizResult
{
	// Properties.
	@JsonProperty("quizId")
	private int quizId;

	/**
	 * Answer IDs arrive as one string rather than a list, and this class does not parse it.
	 */
	@JsonProperty("answerIds")
	private String answerIds;

	/**
	 * Numeric IDs stay 0 when the JSON omits them, so 0 cannot be told apart from a missing value.
	 */
	@JsonProperty("appSetId")
	private int appSetId;

	/**
	 * Stays null when the JSON omits it.
	 */
	@JsonProperty("userSet")
	private UserSet userSet;

	/**
	 * Get Quiz ID.
	 * 
	 * @return Quiz ID.
	 */
	public int getQuizId()
	{
		return quizId;
	}

	/**
	 * Set Quiz ID.
	 * 
	 * @param quizId
	 *            Quiz ID.
	 */
	public void setQuizId(int quizId)
	{
		this.quizId = quizId;
	}

	/**
	 * Get Answer IDs.
	 * 
	 * @return Answer IDs.
	 */
	public String getAnswerIds()
	{
		return answerIds;
	}

	/**
	 * Set Answer IDs.
	 * 
	 * @param answerIds
	 *            Answer IDs.
	 */
	public void setAnswerIds(String answerIds)
	{
		this.answerIds = answerIds;
	}

	/**
	 * Get App Set ID.
	 * 
	 * @return App Set ID.
	 */
	public int getAppSetId()
	{
		return appSetId;
	}

	/**
	 * Set App Set ID.
	 * 
	 * @param appSetId
	 *            App Set ID.
	 */
	public void setAppSetId(int appSetId)
	{
		this.appSetId = appSetId;
	}

	/**
	 * Get User Set.
	 * 
	 * @return User Set.
	 */
	public UserSet getUserSet()
	{
		return userSet;
	}

	/**
	 * Set User Set.
	 * 
	 * @param userSet
	 *            User Set.
	 */
	public void setUserSet(UserSet userSet)
	{
		this.userSet = userSet;
	}
}
